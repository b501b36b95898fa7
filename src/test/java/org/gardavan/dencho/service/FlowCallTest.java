/*
 * Checks FLOW entries, which run a released process graph, together with the pieces around them:
 * the gateway's caller pool, the flow node builder's jar loading, the LLM tool synchronizer's
 * write, delete and read flows, and the engine listener that gathers a run's outputs. flowEntry
 * creates and releases a graph and then a FLOW entry under one id, so that id is what gets passed
 * to call. Outcomes are read as the answer text of call and as the state, parameters or exception
 * of lastRecord, the newest calling record of an entry.
 */
package org.gardavan.dencho.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.gardavan.base.exceptions.QuotaExceededException;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.dencho.DenchoTestBase;
import org.gardavan.dencho.aep.ApiGraphCaller;
import org.gardavan.dencho.aep.DenchoConfiguration;
import org.gardavan.dencho.aep.MethodType;
import org.gardavan.dencho.domain.ApiCallingRecord;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.dto.DtoParameter;
import org.gardavan.dencho.engine.DenchoEngineListener;
import org.gardavan.dencho.partner.LLMToolsSynchronizer;
import org.gardavan.dencho.repository.ApiEntryPointRepository;
import org.gardavan.moo.opa.LLMToolEntry;
import org.gardavan.oyez.engine.OyezPythonInteractionContext;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.geer.GeneralGeerResult;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.util.cntr.IsolatedComponentLoader;
import org.gardavan.wangee.job.RunningState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class FlowCallTest extends DenchoTestBase {
    @Autowired
    protected ProcessGraphService processGraphService;
    @Autowired
    protected ApiEntryPointRepository apiEntryPointRepository;
    @Autowired
    protected LLMToolsSynchronizer llmToolsSynchronizer;
    @Autowired
    protected RemoteServiceFinder remoteServiceFinder;
    @Autowired
    protected JarGate jarGate;
    @Autowired
    protected ApiEntryManager apiEntryManager;

    /**
     * A released graph of that XML and its FLOW entry, both named id.
     */
    protected String flowEntry(String id, ComputionFramework framework, String graphXml) {
        DtoProcessGraph graph = new DtoProcessGraph();
        graph.setId(id);
        graph.setComputionFramework(framework);
        graph.setGraphType(ProcessType.APIFLOW.name());
        graph.setGroupId(SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ID);
        graph.setGraphXml(graphXml);
        // The graph is released right after it is created, and the entry below takes the same id
        // both as its own id and as apiGraphId.
        processGraphService.create(graph, "tester", id, false);
        processGraphService.release("tester", id, id);
        DtoApiEntry dtoApiEntry = remoteEntry(null);
        dtoApiEntry.setId(id);
        dtoApiEntry.setApiType(ApiType.FLOW);
        dtoApiEntry.setApiGraphId(id);
        return apiService.create(dtoApiEntry).getId();
    }

    @Test
    public void flowCallAnswersTheFilledOutputsByShape() {
        // deleteLLMTools and writeLLMTools are called by id with no flowEntry. A single filled
        // value is expected to come back as a JSON string, and three values as an array holding
        // one object.
        assertEquals("\"a b\"", call("deleteLLMTools", Map.of("name", "a b")));
        assertEquals(RunningState.FINISHED, lastRecord("deleteLLMTools").getState());
        assertEquals("[{\"name\":\"n\",\"description\":\"d\",\"tool\":\"t\"}]",
                call("writeLLMTools", Map.of("name", "n", "description", "d", "tool", "t")));
        String id = flowEntry("twoSinks", ComputionFramework.oyez, "<flow><node id=\"a\" operator=\"echo\"><param name=\"v\" "
                + "value=\"${x}\"/></node><node id=\"b\" operator=\"echo\"><param name=\"v\" value=\"2\"/></node><node id=\"c\" "
                + "operator=\"echo\"><param name=\"v\" value=\"3\"/></node><comment id=\"k\">note</comment>"
                + "<link from=\"c\" to=\"a\"/><link from=\"b\" to=\"gone\"/></flow>");
        // Expects the outputs of the sinks a and b in node order: a echoes x=1 through ${x} and b
        // echoes 2. c is left out because it links on to a, and b's link to gone names no node, so
        // b still counts as a sink.
        assertEquals("[\"1\",\"2\"]", call(id, Map.of("x", 1)));
    }

    @Test
    public void failedGraphsAnswerAMessageAndRecordTheirError() {
        // A graph with no oyez framework is expected to answer a message containing "not oyez" and
        // to store its record as FAILURE.
        String notOyez = flowEntry("notOyez", null, "<flow/>");
        assertTrue(call(notOyez, Map.of()).contains("not oyez"));
        assertEquals(RunningState.FAILURE, lastRecord(notOyez).getState());

        // Calling without the name parameter should fail, and the record's exception should name
        // Parameter 'name'.
        assertTrue(call("deleteLLMTools", Map.of()).contains("failed"));
        ApiCallingRecord record = lastRecord("deleteLLMTools");
        assertEquals(RunningState.FAILURE, record.getState());
        assertTrue(record.getException().contains("Parameter 'name'"));
    }

    @Test
    public void callerPoolReusesCallersAndRefusesPastItsQuota() {
        DenchoConfiguration configuration = new DenchoConfiguration();
        // A pool of one caller: the second alloc must throw QuotaExceededException until the first
        // caller is released.
        configuration.setMaxApiGraphCallers(1);
        DenchoApiGateway gateway = new DenchoApiGateway(configuration, jarGate, remoteServiceFinder);
        ApiGraphCaller caller = gateway.allocCaller();
        assertThrows(QuotaExceededException.class, gateway::allocCaller);
        gateway.releaseCaller(caller);
        // assertSame shows that a released caller is handed out again rather than built anew.
        assertSame(caller, gateway.allocCaller());
    }

    @Test
    public void flowNodeBuilderSharesPublicJarsAndLoadsEachComponentApart(@TempDir Path jars) throws Exception {
        // Empty files are enough here, because the test checks only the loader URLs and the
        // component keys, not what the jars contain.
        Files.createFile(jars.resolve("a.jar"));
        Files.createFile(jars.resolve("b.jar"));
        JarGate gate = new JarGate();
        // This gate is built with new, outside Spring, so its jars folder is set by reflection.
        ReflectionTestUtils.setField(gate, "jarsPath", jars.toString());
        ApiGraphCaller caller = new ApiGraphCaller(new DenchoConfiguration(), gate, remoteServiceFinder,
                new OyezPythonInteractionContext(0));
        // A mutable copy of the map, so the key check after the call can show whether the builder
        // left both keys in place.
        Map<String, Set<String>> dependencies = new HashMap<>(Map.of("public", Set.of("a.jar"), "comp", Set.of("b.jar")));

        // buildFlowNodeBuilder is private, so it is invoked by reflection.
        Object builder = ReflectionTestUtils.invokeMethod(caller, "buildFlowNodeBuilder", dependencies);
        assertEquals(Set.of("public", "comp"), dependencies.keySet());
        IsolatedComponentLoader loader = (IsolatedComponentLoader) ReflectionTestUtils.getField(builder, "componentLoader");
        // The loader's own URLs hold only a.jar, the public jar.
        assertArrayEquals(new URL[]{jars.resolve("a.jar").toUri().toURL()}, loader.getURLs());
        Map<String, ?> components = (Map<String, ?>) ReflectionTestUtils.getField(loader, "components");
        // b.jar's group comp becomes a separate component, while public is not listed among the
        // components.
        assertEquals(Set.of("comp"), components.keySet());

        Map<String, Set<String>> missing = new HashMap<>(Map.of("public", Set.of("none.jar")));
        // A public jar that is missing from the jars folder should be rejected with this exact
        // message.
        SengeeRuntimeException e = assertThrows(SengeeRuntimeException.class,
                () -> ReflectionTestUtils.invokeMethod(caller, "buildFlowNodeBuilder", missing));
        assertEquals("Invalid dependency url!", e.getMessage());
    }

    @Test
    public void llmToolsEntriesAreWrittenUpdatedAndDeletedThroughTheirFlows() {
        DtoApiEntry dtoApiEntry = remoteEntry(MethodType.GET, "http://localhost/tool");
        dtoApiEntry.setDescription("finds");
        // An entry in the synchronizer's default scope. Creating it is expected to run
        // writeLLMTools with the alias as name, the entry description and the parameter
        // description.
        dtoApiEntry.setApplicationScope(LLMToolsSynchronizer.DEF_SCOPE_NAME);
        DtoParameter parameter = new DtoParameter();
        parameter.setName("q");
        parameter.setDescription("the query");
        dtoApiEntry.setParameterList(List.of(parameter));
        dtoApiEntry.setId(apiService.create(dtoApiEntry).getId());
        String written = lastRecord("writeLLMTools").getParameters();
        assertTrue(written.contains("\"name\":\"" + dtoApiEntry.getAlias()) && written.contains("finds")
                && written.contains("the query"));

        dtoApiEntry.setDescription("finds more");
        apiService.update(dtoApiEntry);
        assertTrue(lastRecord("writeLLMTools").getParameters().contains("finds more"));
        apiService.delete("tester", dtoApiEntry.getId());
        // Deletion is expected to send deleteLLMTools exactly {"name": alias} and to finish.
        assertEquals("{\"name\":\"" + dtoApiEntry.getAlias() + "\"}", lastRecord("deleteLLMTools").getParameters());
        assertEquals(RunningState.FINISHED, lastRecord("deleteLLMTools").getState());
    }

    @Test
    public void namedScopeFailureRollsBackWhileStarGoesOn() {
        DtoApiEntry named = remoteEntry(MethodType.GET, "http://localhost/tool");
        named.setApplicationScope(LLMToolsSynchronizer.DEF_SCOPE_NAME);
        named.setParameterList(List.of());
        named.setPrincipal(null);
        // In the named scope a null principal makes create throw, and no entry may remain under
        // that group and alias afterwards.
        assertThrows(NullPointerException.class, () -> apiService.create(named));
        assertNull(apiEntryPointRepository.findByGroupAndAlias(named.getGroupId(), named.getAlias()));

        ApiEntrySynchronizer failing = mock(ApiEntrySynchronizer.class);
        doThrow(new IllegalStateException("down")).when(failing).createApiEntry(any(), any());
        // The mock is added to the shared manager bean's map, which is why the finally block
        // removes it: otherwise later tests in the same context would reach it.
        apiEntryManager.getSynchronizerMap().put("failing", failing);
        try {
            named.setApplicationScope("*");
            named.setPrincipal("tester");
            // With scope * the mock's failure does not stop create: it is still called with
            // tester, writeLLMTools still receives the alias and the entry is stored.
            apiService.create(named);
        } finally {
            apiEntryManager.getSynchronizerMap().remove("failing");
        }
        verify(failing).createApiEntry(eq("tester"), any());
        assertTrue(lastRecord("writeLLMTools").getParameters().contains("\"name\":\"" + named.getAlias()));
        assertFalse(apiEntryPointRepository.findByGroupAndAlias(named.getGroupId(), named.getAlias()) == null);
    }

    @Test
    public void queryLLMToolsReadsTheToolColumnOfTheReadFlow() throws Exception {
        // A row set whose single column is tool, with two rows: a tool t1 with one parameter q,
        // and an empty string. One entry is expected, so the empty row yields no tool.
        String tools = "{\"columnSetMetadata\":{\"columns\":[{\"name\":\"tool\",\"type\":\"string\"}]},"
                + "\"rows\":[[\"{\\\"name\\\":\\\"t1\\\",\\\"parameters\\\":[{\\\"name\\\":\\\"q\\\"}]}\"],[\"\"]]}";
        DtoApiEntry read = remoteEntry(MethodType.GET, serve("/tools", "application/json", tools.getBytes()));
        // Giving this REMOTE entry the read flow's fixed id makes queryLLMTools read the served
        // JSON.
        read.setId(LLMToolsSynchronizer.DEF_SYNC_R_APIFLOW_ID);
        apiService.create(read);
        List<LLMToolEntry> entries = llmToolsSynchronizer.queryLLMTools("tester", "what");
        assertEquals(1, entries.size());
        assertEquals("q", entries.get(0).getParameters().get(0).getName());

        // The new response has only a column x; with no tool column, queryLLMTools should throw
        // IllegalArgumentException.
        read.setApiUrlArray(new String[]{serve("/notools", "application/json",
                "{\"columnSetMetadata\":{\"columns\":[{\"name\":\"x\"}]},\"rows\":[]}".getBytes())});
        apiService.update(read);
        assertThrows(IllegalArgumentException.class, () -> llmToolsSynchronizer.queryLLMTools("tester", "what"));
        // Deleting the entry frees the fixed read id for other tests.
        apiService.delete("tester", read.getId());
    }

    @Test
    public void engineListenerGathersOutputsAndFinalState() {
        DenchoEngineListener listener = new DenchoEngineListener("task");
        // Two outputs of one row each are expected to be gathered into one row set of two rows.
        for (String value : new String[]{"a", "b"}) {
            ColumnSetMetadata metadata = new ColumnSetMetadata();
            metadata.addColumn("v", "string");
            PlRowSet plRowSet = new PlRowSet(metadata);
            plRowSet.addRow(new Object[]{value});
            listener.onOutputResult("node", "out", plRowSet);
        }
        GeneralGeerResult result = new GeneralGeerResult("task");
        result.setRunningState(RunningState.FAILURE);
        result.setErrorMessage("broken");
        // The final state and the error message are taken from the finished result.
        listener.onProcessFinished(result);
        assertEquals(2, listener.getApiGraphResult().getPlRowSet().getRowsCount());
        assertEquals(RunningState.FAILURE, listener.getApiGraphResult().getRunningState());
        assertEquals("broken", listener.getApiGraphResult().getErrorMessage());
    }
}

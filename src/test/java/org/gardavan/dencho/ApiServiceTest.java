/*
 * Integration tests of ApiService and ApiEntryManager against the running host. They cover
 * creating, reading, updating, deleting and listing entries of each ApiType, plus result
 * descriptors, parameter fragments, column metadata, the refusal to delete a group that still has
 * entries, and RemoteServiceFinder delegation. Entries are built by remoteEntry in the API group,
 * and INNER entries get a bundle put straight into BundleService's map.
 */
package org.gardavan.dencho;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.gardavan.base.io.ResourceNotFoundException;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.dencho.aep.BodyType;
import org.gardavan.dencho.aep.MethodType;
import org.gardavan.dencho.domain.ApiEntryPoint;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.repository.ApiEntryPointRepository;
import org.gardavan.dencho.service.ApiEntryManager;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.service.BundleService;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ApiServiceTest extends DenchoTestBase {
    /**
     * The default space's API group; remoteEntry creates every entry here, and listing it also
     * shows the preset writeLLMTools flow.
     */
    protected static final String API_GROUP = SengeeResourceConstants.DEF_SPACE_API_GROUP_ID;

    @Autowired
    protected ApiEntryManager apiEntryManager;
    @Autowired
    protected ApiEntryPointRepository apiEntryPointRepository;
    @Autowired
    protected BundleService bundleService;
    @Autowired
    protected ProcessGraphService processGraphService;
    @Autowired
    protected RemoteServiceFinder remoteServiceFinder;

    /**
     * Registers under id a bundle with one URL and an out port whose metadata has a single double
     * column named score, then returns id for use as an INNER entry's apiGraphId.
     */
    protected String bundle(String id, String url) {
        BundleService.Bundle bundle = new BundleService.Bundle();
        bundle.getUrls().add(url);
        bundle.getPorts().put("out", "{\"columns\":[{\"name\":\"score\",\"type\":\"double\"}]}");
        bundleService.getBundles().put(id, bundle);
        return id;
    }

    @Test
    public void createKeepsTheTypeRulesAndGetGivesTheStoredEntry() {
        // The blank middle URL is dropped on create, as the first assertion checks.
        DtoApiEntry remote = remoteEntry(MethodType.POST, "http://localhost/a", " ", "http://localhost/b");
        remote.setHeadersTemplateMap(Map.of("h", "v"));
        remote.setParametersTemplateMap(Map.of("p", "${p}"));
        DtoApiEntry stored = apiService.get(apiService.create(remote).getId());
        assertArrayEquals(new String[]{"http://localhost/a", "http://localhost/b"}, stored.getApiUrlArray());
        assertEquals(Map.of("h", "v"), stored.getHeadersTemplateMap());
        assertEquals(Map.of("p", "${p}"), stored.getParametersTemplateMap());
        assertEquals(stored.getAlias(), apiService.checkAndGet(stored.getId()).getAlias());

        // An INNER entry takes its URLs from the bundle and is stored as POST with a JSON body,
        // even though GET was asked.
        DtoApiEntry inner = remoteEntry(MethodType.GET);
        inner.setApiType(ApiType.INNER);
        inner.setApiGraphId(bundle("bundle2", "http://localhost/moo"));
        inner = apiService.get(apiService.create(inner).getId());
        assertArrayEquals(new String[]{"http://localhost/moo"}, inner.getApiUrlArray());
        assertEquals(MethodType.POST, inner.getMethod());
        assertEquals(BodyType.JSON, inner.getBodyType());
        // loadApiGraph with a null port still yields the bundle's single URL.
        assertEquals(1, apiEntryManager.loadApiGraph("bundle2", null).getApiUrlArray().length);
    }

    @Test
    public void createRefusesWhatBreaksTheRules() {
        // Each block breaks one rule: a group other than the API group, a duplicate alias, a
        // missing method, a missing type, and a FLOW whose graph unreleasedFlow was only created.
        DtoApiEntry otherGroup = remoteEntry(MethodType.GET, "http://localhost/a");
        otherGroup.setGroupId(SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ID);
        assertThrows(SengeeRuntimeException.class, () -> apiService.create(otherGroup));

        DtoApiEntry first = apiService.create(remoteEntry(MethodType.GET, "http://localhost/a"));
        DtoApiEntry sameAlias = remoteEntry(MethodType.GET, "http://localhost/a");
        sameAlias.setAlias(first.getAlias());
        assertThrows(SengeeRuntimeException.class, () -> apiService.create(sameAlias));

        // A missing method surfaces as NullPointerException, not as SengeeRuntimeException.
        assertThrows(NullPointerException.class, () -> apiService.create(remoteEntry(null, "http://localhost/a")));
        DtoApiEntry noType = remoteEntry(MethodType.GET, "http://localhost/a");
        noType.setApiType(null);
        assertThrows(SengeeRuntimeException.class, () -> apiService.create(noType));

        DtoProcessGraph graph = new DtoProcessGraph();
        graph.setId("unreleasedFlow");
        graph.setGraphType(ProcessType.APIFLOW.name());
        processGraphService.create(graph, "tester", "unreleasedFlow", false);
        DtoApiEntry flow = remoteEntry(null);
        flow.setApiType(ApiType.FLOW);
        flow.setApiGraphId("unreleasedFlow");
        // The flow entry is refused with NullPointerException, and checkAndGet of an unknown id
        // throws ResourceNotFoundException.
        assertThrows(NullPointerException.class, () -> apiService.create(flow));
        assertThrows(ResourceNotFoundException.class, () -> apiService.checkAndGet("unknownApi"));
    }

    @Test
    public void updateKeepsGroupAndTypeAndDeleteRemoves() {
        DtoApiEntry created = apiService.create(remoteEntry(MethodType.GET, "http://localhost/a"));
        DtoApiEntry change = remoteEntry(MethodType.POST, "http://localhost/c");
        change.setId(created.getId());
        // The change asks for type INNER and the process group; update keeps REMOTE and the API
        // group but takes the new method.
        change.setApiType(ApiType.INNER);
        change.setGroupId(SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ID);
        DtoApiEntry updated = apiService.update(change);
        assertEquals(ApiType.REMOTE, updated.getApiType());
        assertEquals(MethodType.POST, updated.getMethod());
        assertEquals(API_GROUP, apiEntryPointRepository.findById(created.getId()).get().getGroup().getId());

        // A null alias makes update throw, and an unknown id makes it return null.
        change.setAlias(null);
        assertThrows(NullPointerException.class, () -> apiService.update(change));
        change.setAlias("x");
        change.setId("unknownApi");
        assertNull(apiService.update(change));

        apiService.delete("tester", created.getId());
        // After delete, get of the id returns null rather than throwing.
        assertNull(apiService.get(created.getId()));
    }

    @Test
    public void listGivesAGroupsEntriesHighestOrdinalFirst() {
        // Both entries are in the same group. Ordinals 80 and 90 are set directly on the stored
        // rows, so the list, highest ordinal first, begins with high and then low.
        String low = apiService.create(remoteEntry(MethodType.GET, "http://localhost/a")).getId();
        String high = apiService.create(remoteEntry(MethodType.GET, "http://localhost/a")).getId();
        for (String id : new String[]{low, high}) {
            ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(id).get();
            apiEntryPoint.setOrdinal(id.equals(high) ? 90 : 80);
            apiEntryPointRepository.save(apiEntryPoint);
        }
        List<String> ids = apiService.list(API_GROUP, null).stream().map(DtoApiEntry::getId).collect(Collectors.toList());
        assertEquals(List.of(high, low), ids.subList(0, 2));
        // An ApiType filter returns only entries of that type.
        assertTrue(ids.contains("writeLLMTools"));
        assertTrue(apiService.list(API_GROUP, ApiType.FLOW).stream().allMatch(e -> e.getApiType() == ApiType.FLOW));
    }

    @Test
    public void descriptorFragmentAndMetadataOfEachType() {
        DtoApiEntry remote = remoteEntry(MethodType.GET, "http://localhost/a");
        // A REMOTE entry's descriptor is its columnSetMetadata text, returned unchanged.
        remote.setColumnSetMetadata("{\"columns\":[]}");
        String remoteId = apiService.create(remote).getId();
        assertEquals("{\"columns\":[]}", apiService.getResultDescriptor(remoteId));
        assertNull(apiService.getParamsFragment(remoteId));
        assertTrue(apiService.getParamsFragment("writeLLMTools").getGroupParameter().contains("<parameter name=\"tool\">"));

        // getColumnSetMetadata gives one column for the REMOTE entry and puts tool at index 2 of
        // writeLLMTools' metadata.
        assertEquals(1, apiService.getColumnSetMetadata(remoteId, null).getColumnsCount());
        ColumnSetMetadata flowMetadata = apiService.getColumnSetMetadata("writeLLMTools", null);
        assertEquals(2, flowMetadata.getColumnIndex("tool"));
        DtoApiEntry inner = remoteEntry(MethodType.GET);
        inner.setApiType(ApiType.INNER);
        inner.setApiGraphId(bundle("bundle3", "http://localhost/moo"));
        String innerId = apiService.create(inner).getId();
        // For an INNER entry, the port name out selects the bundle's port metadata, in which score
        // is column 0.
        assertEquals(0, apiService.getColumnSetMetadata(innerId, "out").getColumnIndex("score"));
    }

    @Test
    public void groupWithEntriesCannotBeDeleted() {
        // onGroupDeleted throws for the API group, which holds entries, and returns normally for
        // the process group.
        assertThrows(SengeeRuntimeException.class, () -> apiEntryManager.onGroupDeleted("tester", API_GROUP));
        apiEntryManager.onGroupDeleted("tester", SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ID);
    }

    @Test
    public void remoteServiceFinderDelegatesLooksUpAndUndelegates() {
        // A do-nothing Runnable is delegated, found both by class and by class name, then
        // undelegated; after that, lookup by class throws.
        Runnable service = () -> { };
        remoteServiceFinder.delegate(service, Runnable.class);
        assertSame(service, remoteServiceFinder.lookupService(Runnable.class));
        assertSame(service, remoteServiceFinder.lookupNamedService(Runnable.class.getName()));
        assertSame(service, remoteServiceFinder.undelegate(service));
        assertThrows(RuntimeException.class, () -> remoteServiceFinder.lookupService(Runnable.class));
    }
}

/*
 * Turns a stored process graph into an ApiGraph. loadApiGraph fetches the record by memento id,
 * rejects any graph not on the oyez framework and looks up its group. loadFlowNodeMetadata then
 * decrypts the XML when the record is flagged encrypted, fills placeholders from mapParams and
 * parses it. The metadata is stripped of comments and orphans, its dependencies are gathered and
 * operator names are replaced. It is then written back to XML and returned with the group's
 * resource space.
 */
package org.gardavan.dencho.service;

import java.util.Map;
import java.util.Set;

import org.gardavan.dencho.aep.ApiGraph;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.OperatorWicket;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.ProcessGraphEncryptor;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
// The gateway answers a failed load as a message, so the failure must not doom the caller's
// transaction.
@Transactional(noRollbackFor = Throwable.class)
public class SengeeApiGraphSupplier implements ApiGraphSupplier {
    @Autowired
    protected ProcessGraphService processGraphService;
    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;
    @Autowired
    protected OperatorWicket operatorWicket;

    @Override
    public ApiGraph loadApiGraph(String graphId, Map<String, Object> mapParams) {
        DtoProcessGraph dtoProcessGraph = processGraphService
                .getByMementoId(graphId);
        // Only oyez graphs pass this check; any other framework aborts before the group lookup or
        // any XML work.
        if (dtoProcessGraph.getComputionFramework() != ComputionFramework.oyez) {
            throw new SengeeRuntimeException("not oyez computionfrwmework");
        }
        GeeGroup geeGroup = serviceManagerHelper
                .getAndCheckGroup(dtoProcessGraph.getGroupId());
        FlowNodeMetadata flowNodeMetadata = loadFlowNodeMetadata(
                dtoProcessGraph.isEncrypt(), dtoProcessGraph.getGraphXml(),
                mapParams);
        ProcessGraphHelper.stripOffComment(flowNodeMetadata);
        FlowMetadataUtils.removeOrphans(flowNodeMetadata);

        // Dependencies are assembled before operator names are replaced, so they are computed from
        // the stripped metadata while it still holds the original names; swapping these two calls
        // changes what assemblyDependencies sees.
        Map<String, Set<String>> dependencies = ProcessGraphHelper
                .assemblyDependencies(flowNodeMetadata,
                        ComputionFramework.oyez.name(), operatorWicket);
        ProcessGraphHelper.replaceOperatorName2Clazz(flowNodeMetadata,
                ComputionFramework.oyez.name(), operatorWicket);
        String graphXml = null;
        // A serialization failure is wrapped in a plain RuntimeException, unlike a parse failure
        // in loadFlowNodeMetadata, which becomes a SengeeRuntimeException.
        try {
            graphXml = FlowMetadataUtils
                    .flowNodeMetadata2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new RuntimeException(e);
        }
        ApiGraph apiGraph = new ApiGraph();
        apiGraph.setApiGraphId(graphId);
        apiGraph.setDependencies(dependencies);
        apiGraph.setGraphXml(graphXml);
        // The group's resource space travels with the graph as a running property under the key
        // "ctx.resourceSpace".
        apiGraph.getRunningProps().put("ctx.resourceSpace",
                geeGroup.getResourceSpace());
        return apiGraph;
    }

    /**
     * Decryption runs before placeholder replacement, so placeholders are substituted in the
     * decrypted text rather than the ciphertext; a parse error is rethrown as
     * SengeeRuntimeException keeping the original message and cause.
     */
    protected FlowNodeMetadata loadFlowNodeMetadata(final boolean encrypt,
            final String graphXml, final Map<String, Object> mapParams) {
        String resultXml = graphXml;
        if (encrypt) {
            resultXml = ProcessGraphEncryptor.decrypt(resultXml);
        }
        resultXml = ProcessGraphHelper.replacePlaceholders(resultXml,
                mapParams);
        try {
            return FlowMetadataUtils.loadFlowNodeMetadataFromString(resultXml);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }
}

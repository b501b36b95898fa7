/*
 * Checks what the host's start-up leaves behind. The node manager spy sees four named-service
 * registrations and one cluster registration of JobAuthService, and both preset flows exist as
 * process graphs and as FLOW entries. The test then runs ApiEntryManager.init again.
 */
package org.gardavan.dencho;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.repository.ApiEntryPointRepository;
import org.gardavan.dencho.service.ApiEntryManager;
import org.gardavan.sengee.service.JobAuthService;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.yee.rpc.ServiceType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class DenchoServerTest extends DenchoTestBase {
    @Autowired
    protected ApiEntryManager apiEntryManager;
    @Autowired
    protected ProcessGraphService processGraphService;
    @Autowired
    protected ApiEntryPointRepository apiEntryPointRepository;

    @Test
    public void startRegistersServicesAndSeedsEachPresetFlowOnce() throws Exception {
        verify(mortenJpaNodeManager, times(4)).registNamedService(anyString(), any(), any());
        verify(mortenJpaNodeManager).registService(eq(JobAuthService.class), any(), eq(ServiceType.CLUSTER));
        for (String name : new String[]{"writeLLMTools", "deleteLLMTools"}) {
            assertNotNull(processGraphService.getMemento(name));
            assertEquals(ApiType.FLOW, apiService.get(name).getApiType());
        }
        // A second init leaves the count of entry points unchanged.
        long count = apiEntryPointRepository.count();
        apiEntryManager.init();
        assertEquals(count, apiEntryPointRepository.count());

        // init also runs with denchoPath pointing at a missing folder and must not throw. The
        // finally block restores the field so later tests see the real path.
        Object denchoPath = ReflectionTestUtils.getField(apiEntryManager, "denchoPath");
        ReflectionTestUtils.setField(apiEntryManager, "denchoPath", "missingFolder");
        try {
            apiEntryManager.init();
        } finally {
            ReflectionTestUtils.setField(apiEntryManager, "denchoPath", denchoPath);
        }
    }
}

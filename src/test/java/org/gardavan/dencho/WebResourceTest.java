/*
 * Drives an API entry's life over HTTP with Spring's TestRestTemplate. It creates, reads, renames,
 * lists, calls and deletes a REMOTE entry that points at a served path, then calls an entry
 * through the service URL the service reports. Both calls send callBody.
 */
package org.gardavan.dencho;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.gardavan.dencho.aep.MethodType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.sengee.SengeeResourceConstants;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

public class WebResourceTest extends DenchoTestBase {
    @Autowired
    protected TestRestTemplate rest;

    /**
     * Call body shared by both tests; its who value is what the entry's parameter template turns
     * into the forwarded query string.
     */
    protected DtoApiEntry callBody() {
        DtoApiEntry body = new DtoApiEntry();
        body.setPrincipal("tester");
        body.setMapParams(Map.of("who", "web"));
        return body;
    }

    @Test
    public void createGetUpdateListCallAndDeleteOverHttp() throws Exception {
        DtoApiEntry dtoApiEntry = remoteEntry(MethodType.GET, serve("/web", "text/plain", "hi".getBytes()));
        // With callBody's who set to web, this template is expected to forward the call as GET
        // /web?who=web.
        dtoApiEntry.setParametersTemplateMap(Map.of("who", "${who}"));
        String id = rest.postForObject("/api", dtoApiEntry, DtoApiEntry.class).getId();
        assertEquals(dtoApiEntry.getAlias(), rest.getForObject("/api/" + id, DtoApiEntry.class).getAlias());

        dtoApiEntry.setId(id);
        dtoApiEntry.setAlias(dtoApiEntry.getAlias() + "2");
        rest.put("/api", dtoApiEntry);
        DtoApiEntry[] list = rest.getForObject("/api?groupId={g}&apiType=REMOTE", DtoApiEntry[].class,
                SengeeResourceConstants.DEF_SPACE_API_GROUP_ID);
        // Exactly one REMOTE entry of the default group must carry the new alias, so the PUT
        // renamed the stored entry instead of adding one.
        assertEquals(1, java.util.Arrays.stream(list).filter(e -> e.getAlias().equals(dtoApiEntry.getAlias())).count());

        assertEquals("hi", rest.postForObject("/api/" + id + "/call", callBody(), String.class));
        assertEquals("GET /web?who=web", requests.get("/web").split("\n")[0]);

        rest.delete("/api/" + id + "?principal=tester");
        assertNull(apiService.get(id));
    }

    @Test
    public void serviceUrlCallsTheApiOnTheRunningHost() throws Exception {
        String id = apiService.create(remoteEntry(MethodType.GET, serve("/job", "text/plain", "done".getBytes()))).getId();

        String url = apiService.getServiceUrls(id).get(0);
        // Expects port 38172 and the jobCallApi path with the entry id as apiId; posting there
        // returns the served text.
        assertEquals("http://localhost:38172/sengee/jobCallApi/call?apiId=" + id, url);
        assertEquals("done", rest.postForObject(url, callBody(), String.class));
    }
}

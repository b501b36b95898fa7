/*
 * Serves the POST route under DenchoResourceWebPath.JOB_CALL_API through which jobs call an API
 * entry. It takes the entry id as the apiId query parameter and hands the call to ApiService.
 */
package org.gardavan.dencho.resource;

import org.gardavan.dencho.cons.DenchoResourceWebPath;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.service.ApiService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Jobs call an API by the URL that ApiService.getServiceUrls hands out.
 */
@RestController
@RequestMapping("/" + DenchoResourceWebPath.JOB_CALL_API)
public class JobCallApiResource {
    @Autowired
    protected ApiService apiService;

    /**
     * The body carries the principal and mapParams.
     */
    @PostMapping("/call")
    public String call(@RequestParam String apiId, @RequestBody DtoApiEntry dtoApiEntry) {
        // The query's apiId replaces any id in the body, as ApiResource.call does with its path
        // id.
        dtoApiEntry.setId(apiId);
        return apiService.call(apiId, dtoApiEntry);
    }
}

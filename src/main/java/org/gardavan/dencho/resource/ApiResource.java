/*
 * Maps the API entry HTTP routes under DenchoResourceWebPath.API onto ApiService, one route per
 * service method, and returns whatever the service returns. Create and update take the whole entry
 * as a JSON body, delete and list read query parameters, and the call, descriptor and fragment
 * routes work on the id in the path.
 */
package org.gardavan.dencho.resource;

import java.util.List;

import org.gardavan.dencho.cons.DenchoResourceWebPath;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.service.ApiService;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The API entries over HTTP; each method hands on to ApiService.
 */
@RestController
@RequestMapping("/" + DenchoResourceWebPath.API)
public class ApiResource {
    @Autowired
    protected ApiService apiService;

    @PostMapping
    public DtoApiEntry create(@RequestBody DtoApiEntry dtoApiEntry) {
        return apiService.create(dtoApiEntry);
    }

    @GetMapping("/{id}")
    public DtoApiEntry get(@PathVariable String id) {
        return apiService.get(id);
    }

    @PutMapping
    public DtoApiEntry update(@RequestBody DtoApiEntry dtoApiEntry) {
        return apiService.update(dtoApiEntry);
    }

    /**
     * The principal comes as a query parameter and is passed first, in the order
     * ApiService.delete(principal, id) expects.
     */
    @DeleteMapping("/{id}")
    public DtoApiEntry delete(@PathVariable String id, @RequestParam String principal) {
        return apiService.delete(principal, id);
    }

    /**
     * apiType is optional; without it, the service lists the group's entries of every type.
     */
    @GetMapping
    public List<DtoApiEntry> list(@RequestParam String groupId, @RequestParam(required = false) ApiType apiType) {
        return apiService.list(groupId, apiType);
    }

    /**
     * The body carries the principal and mapParams; the entry is the path's id.
     */
    @PostMapping("/{id}/call")
    public String call(@PathVariable String id, @RequestBody DtoApiEntry dtoApiEntry) {
        // Overwrites any id in the body, so the path alone decides which entry is called and the
        // service receives the same id twice.
        dtoApiEntry.setId(id);
        return apiService.call(id, dtoApiEntry);
    }

    /**
     * For a REMOTE entry this is the stored columnSetMetadata text.
     */
    @GetMapping("/{id}/resultDescriptor")
    public String getResultDescriptor(@PathVariable String id) {
        return apiService.getResultDescriptor(id);
    }

    /**
     * A REMOTE entry has no fragment and yields null; a FLOW entry's fragment describes its
     * parameters.
     */
    @GetMapping("/{id}/paramsFragment")
    public DtoParamsFragment getParamsFragment(@PathVariable String id) {
        return apiService.getParamsFragment(id);
    }
}

/*
 * Declares the contract for API entries: call, create, get, update, delete, listing by group and
 * type, and lookups of result descriptors and parameter fragments. It also extends the column
 * metadata and position service contracts.
 */
package org.gardavan.dencho.service;

import java.util.List;

import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.gardavan.sengee.opa.PositionService;
import org.gardavan.sengee.service.ColumnSetMetadataService;

public interface ApiService extends ApiEntryServiceEx, ColumnSetMetadataService, PositionService {

    /**
     * 执行调用
     */
    String call(String id, DtoApiEntry dtoApiEntry);

    /**
     * 创建 api
     */
    DtoApiEntry create(DtoApiEntry dtoApiEntry);

    /**
     * 查询 api
     */
    DtoApiEntry get(String id);

    /**
     * Like get, but in ApiEntryManager a missing id throws ResourceNotFoundException instead of
     * returning null.
     */
    DtoApiEntry checkAndGet(String id);

    /**
     * 修改 api
     */
    DtoApiEntry update(DtoApiEntry dtoApiEntry);

    /**
     * 删除 api
     */
    DtoApiEntry delete(String principal, String id);

    /**
     * 根据 组id 和 type 列出此 api
     */
    List<DtoApiEntry> list(String groupId, ApiType apiType);

    /**
     * 查询结果描述信息
     */
    String getResultDescriptor(String id);

    /**
     * 根据 Api 参数信息，生成参数配置片段
     */
    DtoParamsFragment getParamsFragment(String id);
}

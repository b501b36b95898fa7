/*
 * Spring Data JPA repository for ApiEntryPoint entities with String ids; every query filters on
 * the owning group's id as parameter ?1, and the list finders apply the Sort the caller gives.
 */
package org.gardavan.dencho.repository;

import java.util.List;

import org.gardavan.dencho.domain.ApiEntryPoint;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.sengee.repository.GroupResourceCountable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ApiEntryPointRepository extends JpaRepository<ApiEntryPoint, String>, GroupResourceCountable {

    @Query("select p from ApiEntryPoint  p  where p.group.id = ?1 and p.apiType = ?2 ")
    List<ApiEntryPoint> findByGroupAndApiType(String groupId, ApiType apiType, Sort sort);

    @Query("select p from ApiEntryPoint  p  where p.group.id = ?1")
    List<ApiEntryPoint> findByGroup(String groupId, Sort sort);

    /**
     * This finder returns a single entity, so no match gives null and more than one match in the
     * group makes Spring Data throw.
     */
    @Query("select p from ApiEntryPoint  p  where p.group.id = ?1 and p.alias=?2")
    ApiEntryPoint findByGroupAndAlias(String groupId, String alias);

    @Query("select count(g.id) from ApiEntryPoint  g where g.group.id=?1")
    int countByGroup(String groupId);
}

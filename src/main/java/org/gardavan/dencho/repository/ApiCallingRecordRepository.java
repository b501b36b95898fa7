/*
 * Spring Data JPA repository providing CRUD and paging for API calling records, keyed by their
 * string id.
 */
package org.gardavan.dencho.repository;

import org.gardavan.dencho.domain.ApiCallingRecord;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ApiCallingRecordRepository
        extends JpaRepository<ApiCallingRecord, String> {

}

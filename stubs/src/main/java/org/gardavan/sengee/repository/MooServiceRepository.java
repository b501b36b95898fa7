package org.gardavan.sengee.repository;

import org.springframework.stereotype.Component;

/**
 * Plain stand-in for the host's model service store; nothing of it is called here.
 */
@Component
public class MooServiceRepository {
}

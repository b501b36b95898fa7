package org.gardavan.sengee.service;

import org.springframework.stereotype.Service;

/**
 * Plain stand-in for the host service of that name; nothing of it is called here.
 */
@Service
public class JobAuthService {
}

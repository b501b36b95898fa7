package org.gardavan.sengee.main;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Plain stand-in for the platform server that loads this module: a Spring Boot application over
 * the org.gardavan components, entities and repositories.
 */
@SpringBootApplication(scanBasePackages = "org.gardavan")
@EntityScan("org.gardavan")
@EnableJpaRepositories("org.gardavan")
public class SengeeServer {

    public static void main(String[] args) {
        SpringApplication.run(SengeeServer.class, args);
    }
}

/*
 * Starts the simulator as a Spring Boot application, scanning only the simulator package so its
 * controller, services and in-memory stores become beans.
 */
package com.miverio.symphony.dal.simulator;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.miverio.symphony.dal.simulator")
public class SymphonyDalSimulatorApplication {

	public static void main(String[] args) {
		SpringApplication.run(SymphonyDalSimulatorApplication.class, args);
	}
}

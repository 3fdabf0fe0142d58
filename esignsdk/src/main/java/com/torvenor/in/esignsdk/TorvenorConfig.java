/*
 * Mutable settings holder pairing a logo string with a target environment; the environment starts
 * as STAGE, while the logo starts as null.
 */
package com.torvenor.in.esignsdk;

public class TorvenorConfig {
	String logo;
	TorvenorEnvironment environment;

	public TorvenorConfig() {
		this.environment = TorvenorEnvironment.STAGE;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public TorvenorEnvironment getEnvironment() {
		return environment;
	}

	/**
	 * No null check is made, so this can replace the STAGE default with null.
	 */
	public void setEnvironment(TorvenorEnvironment environment) {
		this.environment = environment;
	}

}

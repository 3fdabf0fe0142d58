/*
 * Holds mutable SDK settings (a logo string, a target environment and a service mode) behind plain
 * getters and setters, so callers adjust a default instance instead of passing values separately.
 */
package com.torvenor.in.esign2sdk;

public class TorvenorConfig {
     String logo;
     TorvenorEnvironment environment;
     TorvenorServiceMode serviceMode;

    /**
     * New instances start with STAGE environment and FP service mode; logo stays null until
     * setLogo is called.
     */
    public TorvenorConfig() {
        this.environment = TorvenorEnvironment.STAGE;
        serviceMode = TorvenorServiceMode.FP;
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
     * Stores the argument as given, with no null check, replacing the STAGE default.
     */
    public void setEnvironment(TorvenorEnvironment environment) {
        this.environment = environment;
    }

    public TorvenorServiceMode getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(TorvenorServiceMode serviceMode) {
        this.serviceMode = serviceMode;
    }
}

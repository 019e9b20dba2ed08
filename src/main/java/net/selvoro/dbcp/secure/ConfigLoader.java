package net.selvoro.dbcp.secure;

import java.util.List;

/**
 *  Source of database server configurations.
 */
public interface ConfigLoader {

    /**
     * Returns the configured database servers, one entry per settings block.
     */
    List<DBServerConfig> getDBServerConfig();

}

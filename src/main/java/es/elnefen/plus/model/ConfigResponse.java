/*
 * Root that holds the plus Config; getConfig returns null until it is deserialized.
 */
package es.elnefen.plus.model;

public class ConfigResponse {
    private Config config;

    public Config getConfig() {
        return config;
    }
}

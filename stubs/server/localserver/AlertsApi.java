// Part of the local server (see LocalServer): the alerts endpoints.
package localserver;

final class AlertsApi {
    private AlertsApi() {
    }

    static void register(LocalServer server) {
    }
}

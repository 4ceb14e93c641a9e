// Part of the local server (see LocalServer): the browse endpoints.
package localserver;

final class BrowseApi {
    private BrowseApi() {
    }

    static void register(LocalServer server) {
    }
}

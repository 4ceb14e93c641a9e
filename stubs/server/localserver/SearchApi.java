// Part of the local server (see LocalServer): the search endpoints.
package localserver;

final class SearchApi {
    private SearchApi() {
    }

    static void register(LocalServer server) {
    }
}

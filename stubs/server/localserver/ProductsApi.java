// Part of the local server (see LocalServer): the products endpoints.
package localserver;

final class ProductsApi {
    private ProductsApi() {
    }

    static void register(LocalServer server) {
    }
}

/*
 * Parses three embedded base64 DER certificates and checks that CertificateChainBuilder, given a
 * TrustRootIndex that holds only the root, turns a leaf, a repeated leaf and the intermediate into
 * the ordered chain leaf, intermediate, root for the host name shop.example.
 */
package security.trust;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

public class CertificateChainBuilderTest {
    // A root, an intermediate it signed and a leaf the intermediate signed (EC keys, made for this test).
    private static final String ROOT = "MIIBfzCCASWgAwIBAgIUHmo0dLQb5RMg8iRxoLZVXDkdCEgwCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJVGVzdCBSb290MCAXDTI2MTIxNDE1MDc1OFoYDzIxMjYxMTIwMTUwNzU4WjAUMRIwEAYDVQQDDAlUZXN0IFJvb3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATciHCz1U0TKS4jiHno4btuSjNQXfaJpsuisgjRL8Ln6xMgJvzR5qKUwFwXdtK3c9pCopmG/3wMigjNQhN58cHho1MwUTAdBgNVHQ4EFgQUAgubwdXxquR47eVU8S8ndnxuJH4wHwYDVR0jBBgwFoAUAgubwdXxquR47eVU8S8ndnxuJH4wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiEA1MX4vifVQQr9on/HeeMH2XYImk7W3xuL7+g9SpHDUdQCIGTsHLtKCRo7hy/a63ZjXnxFGqzNVjuLCsIbwrRAE084";
    private static final String INTERMEDIATE = "MIIBhDCCASqgAwIBAgIUcrm3mb3A/+kOZ0UK+aOKFd7v/TMwCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJVGVzdCBSb290MCAXDTI2MTIxNDE1MDc1OFoYDzIxMjYxMTIwMTUwNzU4WjAcMRowGAYDVQQDDBFUZXN0IEludGVybWVkaWF0ZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABBVeGgHgH49Sg+rzNfOUD9Ui97k9hGnYvsgf1P5waHIRWkbZMy1+2JZYfg3NxNoxW5vaTvLqcIXavS5zzXaQ44yjUDBOMAwGA1UdEwQFMAMBAf8wHQYDVR0OBBYEFA37eovfEu8y93mk7X4puNCycoTyMB8GA1UdIwQYMBaAFAILm8HV8arkeO3lVPEvJ3Z8biR+MAoGCCqGSM49BAMCA0gAMEUCIQCrb4kFQWnhUpAQhdXdjWGNEH8ehj6lLhxm/pOd1jJFrAIgQV2XkQhtVJhl3589qpcoXIdjkQVvMGnZLizb1ULha3I=";
    private static final String LEAF = "MIIBLzCB1gIUZpsom+uX0VHVALooHYHhYsf7TaEwCgYIKoZIzj0EAwIwHDEaMBgGA1UEAwwRVGVzdCBJbnRlcm1lZGlhdGUwIBcNMjYxMjE0MTUwNzU4WhgPMjEyNjExMjAxNTA3NThaMBcxFTATBgNVBAMMDHNob3AuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABOg5nqVTHlxW5269M3/koW7SE2laBxd7tA3Xv8zzByj7ZjNQ54HHfKkIMwdhZxGjlJ9MOH9x+WXwT0DrByyRxyMwCgYIKoZIzj0EAwIDSAAwRQIhANhPjPBWKSa0SfZPQOLGyvHpzC+XuoL+OjOJ0IxpEfVQAiAcct4E4a//MnifQKjDYl6CEePAlr3U+pqaLUc2+HP7xA==";

    /**
     * Decodes standard base64 with no line breaks allowed and lets the JDK's X.509 factory parse
     * the bytes; a malformed string throws and fails the test before any chain is built.
     */
    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    @Test
    public void chainIsCleanedToItsTrustedRoot() throws Exception {
        X509Certificate root = cert(ROOT), intermediate = cert(INTERMEDIATE), leaf = cert(LEAF);
        // Only the root is registered as trusted, and the root is not in the list passed in, so
        // the root at the end of the expected chain must come from the index.
        CertificateChainBuilder cleaner = new CertificateChainBuilder(new TrustRootIndex(root));
        // The server sent its certificates out of order, with a stray copy of the leaf.
        List chain = cleaner.buildCertificateChain(Arrays.asList(leaf, leaf, intermediate), "shop.example");
        // The expected list has no second leaf and ends at the root. Duplicates are dropped, each
        // certificate is followed by the one that signed it, and the chain stops at the trusted
        // root.
        assertEquals(Arrays.asList(leaf, intermediate, root), chain);
    }
}

/*
 * Checks the inner-ads resource flow in two rounds. First, a config with a non-matching md5 makes
 * the zip download once and be rejected, so nothing is unpacked. Then a newer config version leads
 * to unpacking, and each unpacked file must match the stub server's copy byte for byte.
 */
package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.beldedor.ads.resource.ResourceDownloader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The inner-ads zip is downloaded, checked against its md5 and unpacked. */
public class InnerResourceTest extends AdsTestBase {

    @Test
    public void downloadsChecksAndUnpacks() throws Exception {
        final ResourceDownloader downloader = ResourceDownloader.getInstance();
        serveConfig("${resource_md5}", "0123456789abcdef0123456789abcdef");
        BeldedorAdsSdk.init(context());
        waitUntil(() -> server.requests("/ads/resource.zip").size() == 1);
        // The short sleep gives the check time to finish before asserting that nothing was
        // unpacked.
        Thread.sleep(300);
        assertNull(downloader.getFile("ad1_h.png"));

        // the next config (a new version, checked after its ttl) gives the right md5
        serveConfig("\"ver\": \"1\"", "\"ver\": \"2\"");
        // The earlier serveConfig call started again from the project file, so the md5 replacement
        // no longer applies; the clock jump must cover the config's ttl.
        advance(300_000);
        waitUntil(() -> downloader.getFile("ad2_icon.png") != null);
        // Every file in the stub's inner folder must be unpacked under the same name and with the
        // same bytes.
        for (File expected : new File("stubs/server/inner").listFiles()) {
            assertArrayEquals(Files.readAllBytes(expected.toPath()),
                    Files.readAllBytes(downloader.getFile(expected.getName()).toPath()));
        }
    }
}

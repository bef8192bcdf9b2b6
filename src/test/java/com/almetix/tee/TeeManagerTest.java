/*
 * Tests each TeeManager job as a caller runs it. Before every test, initAndConnect writes a config
 * naming dev-a and dev-b to a temporary file, initializes the shared singleton from it and
 * connects to dev-a, keeping that handle in hDev for the test. Because TeeManager is one instance
 * for all tests, each test relies on this fresh teeInit for a known start. The helpers build an
 * application with known PINs and a container holding a key pair, on which the PIN, container, key
 * and signature tests build.
 */
package com.almetix.tee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.almetix.tee.entity.CertResult;
import com.almetix.tee.entity.EnumResult;
import com.almetix.tee.entity.PinResult;
import com.almetix.tee.utils.ByteUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device jobs, through TeeManager as a caller runs them, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeeManagerTest {

    /**
     * The config files are made here and removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TeeManager tee = TeeManager.getInstance();

    private long hDev;

    @Before
    public void initAndConnect() throws Exception {
        // The blank line between the names is dropped: enumDev later lists only dev-a and dev-b.
        assertEquals(SAResult.SAR_OK, tee.teeInit(config("dev-a\n\ndev-b\n")).getResultCode());
        hDev = tee.connectDev("dev-a").getHandle();
    }

    /**
     * Writes the content to a new temporary file and returns its path for teeInit.
     */
    private String config(String content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private long createApplication(String name) {
        // The admin PIN is "admin" and the user PIN is "1234" with 3 tries; the PIN test counts
        // down from these 3.
        return tee.createApplication(hDev, name, "admin", 10, "1234", 3, TeeManager.SECURE_ANYONE_ACCOUNT).getHandle();
    }

    /**
     * The key pair is asserted here, so a test fails at setup rather than later in signing.
     */
    private long containerWithKey() {
        long hContainer = tee.createContainer(createApplication("signer"), "keys").getHandle();
        assertEquals(SAResult.SAR_OK, tee.getECCKeyPair(hContainer).getResultCode());
        return hContainer;
    }

    @Test
    public void teeInitRejectsEmptyPathAndReportsMissingFile() {
        // An empty path throws instead of returning a code, while a path to a missing file gives
        // SAR_FILEERR.
        assertThrows(NullPointerException.class, () -> tee.teeInit(""));
        assertEquals(SAResult.SAR_FILEERR, tee.teeInit(new File(folder.getRoot(), "none.conf").getPath()).getResultCode());
    }

    @Test
    public void teeIdIsComputedFromTheConfig() throws Exception {
        // The id follows the config: initializing again from a different file must change it.
        String first = tee.getTeeId();
        assertNotNull(first);
        tee.teeInit(config("dev-c\n"));
        assertNotEquals(first, tee.getTeeId());
    }

    @Test
    public void importedTeeInfoComesBackAsTheCertificate() {
        // An empty string throws; until something is imported, the container has no certificate,
        // and afterwards the imported text comes back as the certificate's bytes.
        assertThrows(NullPointerException.class, () -> tee.importTeeInfo(""));
        long hContainer = tee.createContainer(createApplication("certs"), "cert").getHandle();
        assertEquals(SAResult.SAR_CERTNOTFOUNTERR, tee.exportCertificate(hContainer, 256).getResultCode());

        assertEquals(SAResult.SAR_OK, tee.importTeeInfo("signed-info").getResultCode());
        CertResult cert = tee.exportCertificate(hContainer, 256);
        assertEquals(SAResult.SAR_OK, cert.getResultCode());
        assertEquals("signed-info", new String(cert.getCert(), 0, cert.getCertLen(), StandardCharsets.UTF_8));
    }

    @Test
    public void enumDevListsTheConfiguredDevicesOrNoneWhenTheBufferIsTooSmall() {
        EnumResult devices = tee.enumDev(true, 64);
        assertEquals(SAResult.SAR_OK, devices.getResultCode());
        assertEquals(Arrays.asList("dev-a", "dev-b"), devices.getNameList());

        // A 4-byte capacity cannot hold the two names, so no list comes back, yet the reported
        // size equals the one from the call that fit: it is the size needed, not the size copied.
        EnumResult tooSmall = tee.enumDev(true, 4);
        assertNull(tooSmall.getNameList());
        assertEquals(devices.getPulSize(), tooSmall.getPulSize());
    }

    @Test
    public void connectAndDisconnect() {
        assertNotEquals(SAResult.SAR_OK, tee.connectDev("no-such-dev").getResultCode());
        assertEquals(SAResult.SAR_OK, tee.disConnectDev(hDev).getResultCode());
        // Once disconnected, the handle is refused by every call, not only by a second disconnect.
        assertEquals(SAResult.SAR_INVALIDHANDLEERR, tee.disConnectDev(hDev).getResultCode());
        assertEquals(SAResult.SAR_INVALIDHANDLEERR, tee.genRandom(hDev).getResultCode());
    }

    @Test
    public void genRandomDevAuthAndDevInfo() {
        // genRandom gives 8 bytes.
        assertEquals(8, tee.genRandom(hDev).getData().length);
        assertEquals(SAResult.SAR_OK, tee.devAuth(hDev, new byte[]{1, 2, 3}).getResultCode());
        assertEquals("dev-a", tee.getDevInfo(hDev).getDeviceInfo().label);
    }

    @Test
    public void applicationsCreateOpenListCloseDelete() {
        long hApp = createApplication("app");
        // An existing name is refused even with different PINs and counts.
        assertEquals(SAResult.SAR_APPLICATION_EXISTS, tee.createApplication(hDev, "app", "a", 1, "u", 1, 0).getResultCode());
        assertEquals(Arrays.asList("app"), tee.enumApplication(hDev, 64).getNameList());
        // Closing only drops the handle: the application can be opened again until
        // deleteApplication removes it.
        assertEquals(SAResult.SAR_OK, tee.closeApplication(hApp).getResultCode());
        assertEquals(SAResult.SAR_OK, tee.openApplication(hDev, "app").getResultCode());
        assertEquals(SAResult.SAR_OK, tee.deleteApplication(hDev, "app").getResultCode());
        assertEquals(SAResult.SAR_APPLICATION_NOT_EXISTS, tee.openApplication(hDev, "app").getResultCode());
    }

    @Test
    public void verifyPinCountsDownOnAWrongPinAndResetsOnTheRightOne() {
        long hApp = createApplication("pins");
        // With 3 tries, a wrong PIN leaves 2 and the right PIN restores all 3.
        PinResult wrong = tee.verifyPin(hApp, "0000");
        assertEquals(SAResult.SAR_PIN_INCORRECT, wrong.getResultCode());
        assertEquals(2, wrong.getCount());
        PinResult right = tee.verifyPin(hApp, "1234");
        assertEquals(SAResult.SAR_OK, right.getResultCode());
        assertEquals(3, right.getCount());
    }

    @Test
    public void containersCreateOpenListTypeCloseDelete() {
        long hApp = createApplication("boxes");
        long hContainer = tee.createContainer(hApp, "box").getHandle();
        assertEquals(Arrays.asList("box"), tee.enumContainer(hApp, 64).getNameList());
        // The container type is read through getHandle(): 0 before a key pair exists and 2 after
        // getECCKeyPair.
        assertEquals(0, tee.getContainerType(hContainer).getHandle());
        tee.getECCKeyPair(hContainer);
        assertEquals(2, tee.getContainerType(hContainer).getHandle());
        assertEquals(SAResult.SAR_OK, tee.closeContainer((int) hContainer).getResultCode());
        assertEquals(SAResult.SAR_OK, tee.openContainer(hApp, "box").getResultCode());
        assertEquals(SAResult.SAR_OK, tee.deleteContainer(hApp, "box").getResultCode());
        // After deletion the name can no longer be opened.
        assertNotEquals(SAResult.SAR_OK, tee.openContainer(hApp, "box").getResultCode());
    }

    @Test
    public void exportPublicKeyNeedsAKeyPair() {
        long hContainer = tee.createContainer(createApplication("keys"), "empty").getHandle();
        assertEquals(SAResult.SAR_KEYNOTFOUNTERR, tee.exportPublicKey(hContainer, true).getResultCode());
        tee.getECCKeyPair(hContainer);
        CertResult blob = tee.exportPublicKey(hContainer, true);
        assertEquals(SAResult.SAR_OK, blob.getResultCode());
        // The first 4 bytes, read high byte first, give 256, and the other 128 bytes are the key
        // data.
        assertEquals(132, blob.getCertLen());
        assertEquals(256, ByteUtil.highFrontByteToInt(Arrays.copyOf(blob.getCert(), 4)));
    }

    @Test
    public void digestIsTheSha256OfTheData() throws Exception {
        byte[] data = "hello".getBytes(StandardCharsets.UTF_8);
        CertResult hash = tee.digest(tee.digestInit(hDev).getHandle(), data, 32);
        assertEquals(SAResult.SAR_OK, hash.getResultCode());
        // The result must match the JDK's own SHA-256 of the same bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), hash.getCert());
    }

    @Test
    public void signatureVerifiesAndAChangedOneDoesNot() {
        long hContainer = containerWithKey();
        byte[] publicKey = tee.exportPublicKey(hContainer, true).getCert();
        byte[] hash = tee.digest(tee.digestInit(hDev).getHandle(), "hello".getBytes(StandardCharsets.UTF_8), 32).getCert();
        CertResult signed = tee.signData(hContainer, hash, hash.length, 128);
        assertEquals(SAResult.SAR_OK, signed.getResultCode());
        byte[] signature = Arrays.copyOf(signed.getCert(), signed.getCertLen());

        assertEquals(SAResult.SAR_OK, tee.verifySign(hContainer, signature, publicKey, hash, hash.length).getResultCode());
        // Flipping the lowest bit of the signature's last byte must make verification fail.
        signature[signature.length - 1] ^= 1;
        assertNotEquals(SAResult.SAR_OK, tee.verifySign(hContainer, signature, publicKey, hash, hash.length).getResultCode());
    }
}

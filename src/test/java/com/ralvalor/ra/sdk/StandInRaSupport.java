package com.ralvalor.ra.sdk;

import java.io.File;
import java.nio.file.Files;

import standin.ra.StandInRa;

/**
 * Starts the stand-in RA in-process on a free port of 127.0.0.1 and the SDK on the files it wrote.
 */
public class StandInRaSupport {

    public final StandInRa ra;
    public final File dir;
    public final SDKService sdk;

    /**
     * @param keyType RSA, SM2 or EC
     */
    public StandInRaSupport(String keyType) throws Exception {
        dir = Files.createTempDirectory("standin-ra").toFile();
        ra = StandInRa.start("127.0.0.1", 0, dir, keyType, StandInRa.TLS_NONE);
        sdk = new SDKService("127.0.0.1", String.valueOf(ra.getPort()), file("system.p12"),
                ra.systemPassword, file("trust.p7b"), ra.systemFlag);
    }

    public String file(String name) {
        return new File(dir, name).getPath();
    }

    public void stop() {
        ra.stop();
    }
}

/*
 * Checks the id-to-name and OID-to-name lookups of three enums, each with at least one known value
 * and one value the lookup must refuse with IllegalArgumentException.
 */
package com.ralvalor.ra.ennum;

import static org.junit.Assert.*;

import org.junit.Test;

public class EnumsTest {

    @Test
    public void userTypes() {
        assertEquals("个人用户", UserTypeEnum.getValueFromId(1));
        assertEquals("设备用户", UserTypeEnum.getValueFromId(3));
        try {
            UserTypeEnum.getValueFromId(0);
            // fail throws AssertionError, which the catch below does not take, so the test fails
            // if the lookup returns instead of throwing.
            fail("id 0 named");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void personLicenceTypes() {
        assertEquals("身份证", PersonUserTypeEnum.getValueFromId(1));
        // Ids 1 and 4 are named here, while 5 is expected to throw.
        assertEquals("其他", PersonUserTypeEnum.getValueFromId(4));
        try {
            PersonUserTypeEnum.getValueFromId(5);
            fail("id 5 named");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** SDKService.init falls back to this when a certificate reports no algorithm name. */
    @Test
    public void signatureAlgorithmNames() {
        assertEquals("SM3withSM2", SignatureAlgorithmEnum.getName("1.2.156.10197.1.501"));
        try {
            SignatureAlgorithmEnum.getName("1.2.3.4");
            fail("unknown OID named");
        } catch (IllegalArgumentException expected) {
        }
    }
}

/*
 * Round-trips the device report's protobuf messages. The request test builds a CollectRequest
 * around a DeviceInfo, serialises it and reads it back twice. The first read uses the generated
 * parser; the second uses a DynamicMessage built only from the descriptor, so the bytes must match
 * the field names and numbers as they are declared. The response test reads errorNo and
 * errorMessage back, then gives the parser bytes without errorNo and expects
 * InvalidProtocolBufferException.
 */
package net.tordavan.map.response;

import static org.junit.Assert.*;

import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

/** The device report's messages on the wire, both ways, as their descriptor declares them. */
public class CollectMessagesTest {
    @Test
    public void requestGoesOverTheWireAsDeclared() throws Exception {
        DeviceInfo device = DeviceInfo.newBuilder().setId(8).setResID(11).setModel("T1")
                .setSim("46000").setSdkversion("35").build();
        byte[] bytes = CollectRequest.newBuilder().setClient(device).build().toByteArray();

        DeviceInfo back = CollectRequest.parseFrom(bytes).getClient();
        assertEquals(8, back.getId());
        assertEquals(11, back.getResID());
        assertEquals("T1", back.getModel());
        assertEquals("46000", back.getSim());
        assertEquals("35", back.getSdkversion());
        // imei was not set on the builder, so the parsed message reports it as absent rather than
        // empty.
        assertFalse(back.hasImei());

        // DynamicMessage reads the bytes through the descriptor alone and bypasses the generated
        // accessors, so a mismatch between the declared fields and the generated class would show
        // up here.
        DynamicMessage client = (DynamicMessage) DynamicMessage.parseFrom(CollectRequest.getDescriptor(), bytes)
                .getField(CollectRequest.getDescriptor().findFieldByName("client"));
        assertEquals("T1", client.getField(DeviceInfo.getDescriptor().findFieldByName("model")));
        assertEquals("46000", client.getField(DeviceInfo.getDescriptor().findFieldByName("sim")));
        assertEquals(11, client.getField(DeviceInfo.getDescriptor().findFieldByName("resID")));
    }

    @Test
    public void responseComesBackWithItsErrorNo() throws Exception {
        byte[] bytes = CollectResponse.newBuilder()
                .setResponse(Response.newBuilder().setErrorNo(3).setErrorMessage("incomplete").build())
                .build().toByteArray();
        Response response = CollectResponse.parseFrom(bytes).getResponse();
        assertEquals(3, response.getErrorNo());
        assertEquals("incomplete", response.getErrorMessage());

        // A response without its errorNo is refused.
        byte[] noErrorNo = { 10, 4, 18, 2, 'o', 'k' };
        // The parse must throw, because errorNo is a required field; the message must not come
        // back with a default value.
        try {
            CollectResponse.parseFrom(noErrorNo);
            fail("errorNo is required");
        } catch (InvalidProtocolBufferException expected) {
        }
    }
}

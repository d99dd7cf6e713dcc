/*
 * Takes the file descriptor that the protobuf runtime builds from ResponseProto's serialized
 * schema. It stores that descriptor, each message descriptor and each message's reflection table
 * in ResponseProto's static fields. Message types are looked up by position 0 to 3, so these
 * indexes must follow the order in which the schema declares the messages.
 */
package net.tordavan.map.response;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

final class DescriptorAssigner
    implements Descriptors.FileDescriptor.InternalDescriptorAssigner
{
    @Override
    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root)
    {
        ResponseProto.fileDescriptor = root;
        // Reads back through getDescriptor(), so the fileDescriptor assignment above must come
        // first or this line dereferences null.
        ResponseProto.responseDescriptor = ResponseProto.getDescriptor().getMessageTypes().get(0);
        // FieldAccessorTable finds accessors by these names (ErrorNo maps to getErrorNo,
        // hasErrorNo and setErrorNo), so each array must list the message's fields in schema
        // order.
        ResponseProto.responseFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(ResponseProto.responseDescriptor, new String[] { "ErrorNo", "ErrorMessage" }, Response.class, ResponseBuilder.class);
        // The device report messages follow in the order of the file.
        ResponseProto.deviceInfoDescriptor = ResponseProto.getDescriptor().getMessageTypes().get(1);
        ResponseProto.deviceInfoFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(ResponseProto.deviceInfoDescriptor, new String[] { "Id", "ResID", "Manuer", "Model", "BuildStr", "Fingerprint", "Imei", "Host", "Device", "Brand", "Hardware", "Board", "Version", "Osversion", "Sdkversion", "Sim" }, DeviceInfo.class, DeviceInfoBuilder.class);
        ResponseProto.collectRequestDescriptor = ResponseProto.getDescriptor().getMessageTypes().get(2);
        ResponseProto.collectRequestFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(ResponseProto.collectRequestDescriptor, new String[] { "Client" }, CollectRequest.class, CollectRequestBuilder.class);
        ResponseProto.collectResponseDescriptor = ResponseProto.getDescriptor().getMessageTypes().get(3);
        ResponseProto.collectResponseFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(ResponseProto.collectResponseDescriptor, new String[] { "Response" }, CollectResponse.class, ResponseEnvelopeBuilder.class);
        // Returning null tells the runtime there are no extensions to register.
        return null;
    }
}

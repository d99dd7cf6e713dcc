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
        // Response is the first message type in this file. fileDescriptor must be set first
        // because getDescriptor() reads it.
        ResponseProto.descriptor = (Descriptors.Descriptor)ResponseProto.getDescriptor().getMessageTypes().get(0);
        ResponseProto.fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(ResponseProto.descriptor, new String[] { "ErrorNo", "ErrorMessage" }, Response.class, ResponseBuilder.class);
        // Null means no extension registry is needed to finish building the descriptors.
        return null;
    }
}

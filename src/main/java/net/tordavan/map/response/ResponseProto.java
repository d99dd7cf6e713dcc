/*
 * Builds the protobuf file descriptor once, in the static initializer, from a serialized schema
 * that has no dependencies. It exposes that descriptor together with the per-message descriptors
 * and reflection tables that DescriptorAssigner fills in. Response calls internalForceInit from
 * its static block so that this initialization runs before it reads these fields.
 */
package net.tordavan.map.response;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

/**
 * Holds the file descriptor for Response and the device report messages (DeviceInfo, CollectRequest,
 * CollectResponse), which the static initializer below builds once.
 */
public final class ResponseProto
{
    /**
     * Package-private and written by DescriptorAssigner during static initialization; null until
     * then.
     */
    static Descriptors.Descriptor responseDescriptor;
    static GeneratedMessage.FieldAccessorTable responseFieldAccessorTable;
    static Descriptors.Descriptor deviceInfoDescriptor;
    static GeneratedMessage.FieldAccessorTable deviceInfoFieldAccessorTable;
    static Descriptors.Descriptor collectRequestDescriptor;
    static GeneratedMessage.FieldAccessorTable collectRequestFieldAccessorTable;
    static Descriptors.Descriptor collectResponseDescriptor;
    static GeneratedMessage.FieldAccessorTable collectResponseFieldAccessorTable;
    static Descriptors.FileDescriptor fileDescriptor;

    public static Descriptors.FileDescriptor getDescriptor()
    {
        return fileDescriptor;
    }

    /**
     * Calling it only serves to trigger this class's static initializer.
     */
    public static void internalForceInit()
    {
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry)
    {
    }

    static
    {
        // The serialized schema is passed to the runtime as is; it must stay consistent with the
        // message classes and with the index order DescriptorAssigner uses.
        String[] descriptorData = { "\n\024ResponseProtoc.proto\022\026net.tordavan.map.proto\"1\n\bResponse\022\017\n\007errorNo\030\001 \002(\005\022\024\n\ferrorMessage\030\002 \001(\t\"\216\002\n\nDeviceInfo\022\n\n\002id\030\001 \002(\005\022\r\n\005resID\030\002 \002(\005\022\016\n\006manuer\030\003 \001(\t\022\r\n\005model\030\004 \001(\t\022\020\n\bbuildStr\030\005 \001(\t\022\023\n\013fingerprint\030\006 \001(\t\022\f\n\004imei\030\007 \001(\t\022\f\n\004host\030\b \001(\t\022\016\n\006device\030\t \001(\t\022\r\n\005brand\030\n \001(\t\022\020\n\bhardware\030\013 \001(\t\022\r\n\005board\030\f \001(\t\022\017\n\007version\030\r \001(\t\022\021\n\tosversion\030\016 \001(\t\022\022\n\nsdkversion\030\017 \001(\t\022\013\n\003sim\030\020 \001(\t\"D\n\016CollectRequest\0222\n\006client\030\001 \002(\0132\".net.tordavan.map.proto.DeviceInfo\"E\n\017CollectResponse\0222\n\bresponse\030\001 \002(\0132 .net.tordavan.map.proto.ResponseB\030\n\026net.tordavan.map.proto" };

        // The runtime calls the assigner back with the built descriptor before
        // internalBuildGeneratedFileFrom returns; the empty array means the schema imports no
        // other files.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new DescriptorAssigner();

        // The assigner stores the built descriptors in the static fields above.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }
}

package net.tordavan.map.response;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

/**
 * Holds the file descriptor for Response, which the static initializer below builds once.
 */
public final class ResponseProto
{
    static Descriptors.Descriptor descriptor;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable;
    static Descriptors.FileDescriptor fileDescriptor;

    public static Descriptors.FileDescriptor getDescriptor()
    {
        return fileDescriptor;
    }

    /**
     * The empty body is enough. Calling it forces this class's static initializer to run, which
     * fills the descriptor fields.
     */
    public static void internalForceInit()
    {
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry)
    {
    }

    static
    {
        // Serialized descriptor of the file. It depends on no other files, hence the empty array
        // passed below.
        String[] descriptorData = { "\n\024ResponseProtoc.proto\022\023net.tordavan.map.proto\"1\n\bResponse\022\017\n\007errorNo\030\001 \002(\005\022\024\n\ferrorMessage\030\002 \001(\tB\025\n\023net.tordavan.map.proto" };

        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new DescriptorAssigner();

        // The assigner stores the built descriptors in the static fields above.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }
}

/*
 * Builds CollectRequest messages, either through the setters and merge methods or by parsing
 * protobuf wire input. create gives each builder a fresh instance, and every setter and merge
 * writes directly into it. buildPartial hands that same instance out and nulls the field, so each
 * builder yields one message. build and buildParsed add the required-field check; buildParsed
 * reports a failure as the parse exception that CollectRequest.parseFrom throws.
 */
package net.tordavan.map.response;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Builder for CollectRequest. It owns one mutable instance that build hands over. Afterwards clear()
 * and another build throw IllegalStateException, and the other accessors fail.
 */
public final class CollectRequestBuilder extends GeneratedMessage.Builder<CollectRequestBuilder>
{
    CollectRequest request;

    private CollectRequestBuilder()
    {
    }

    // Like build(), but reports a missing required field as a parse error.
    static CollectRequest buildParsed(CollectRequestBuilder builder) throws InvalidProtocolBufferException
    {
        if (!builder.isInitialized()) {
            throw newUninitializedMessageException(builder.request).asInvalidProtocolBufferException();
        }
        return builder.buildPartial();
    }

    static CollectRequestBuilder create()
    {
        CollectRequestBuilder builder = new CollectRequestBuilder();
        // The char argument selects the package-visible constructor, because the no-argument one
        // is private.
        builder.request = new CollectRequest('\0');
        return builder;
    }

    @Override
    protected final CollectRequest internalGetResult()
    {
        // Gives the base builder direct access to the live instance that the inherited merge and
        // field methods work on.
        return this.request;
    }

    @Override
    public final CollectRequest build()
    {
        // When request is already null the check is skipped, so buildPartial reports the "already
        // called" state.
        if ((this.request != null) && (!isInitialized())) {
            throw newUninitializedMessageException(this.request);
        }
        return buildPartial();
    }

    @Override
    public final CollectRequest buildPartial()
    {
        if (this.request == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // The instance is handed out without copying. Nulling the field stops this builder from
        // changing a message that is already in use.
        CollectRequest returnMe = this.request;
        this.request = null;
        return returnMe;
    }

    @Override
    public final CollectRequestBuilder clear()
    {
        if (this.request == null) {
            throw new IllegalStateException("Cannot call clear() after build().");
        }
        // Clearing drops the client and any unknown fields by starting again from an empty
        // instance.
        this.request = new CollectRequest('\0');
        return this;
    }

    public final CollectRequestBuilder clearClient()
    {
        this.request.clientSet = false;
        // After this, isInitialized is false until a client is set again.
        this.request.client = DeviceInfo.getDefaultInstance();
        return this;
    }

    @Override
    public final CollectRequestBuilder clone()
    {
        // The copy is a new builder merged from the current instance, so later changes to either
        // builder do not affect the other's instance.
        return create().mergeFrom(this.request);
    }

    @Override
    public final CollectRequest getDefaultInstanceForType()
    {
        return CollectRequest.getDefaultInstance();
    }

    @Override
    public final com.google.protobuf.Descriptors.Descriptor getDescriptorForType()
    {
        return CollectRequest.getDescriptor();
    }

    public final DeviceInfo getClient()
    {
        return this.request.getClient();
    }

    public final boolean hasClient()
    {
        return this.request.hasClient();
    }

    @Override
    public final boolean isInitialized()
    {
        return this.request.isInitialized();
    }

    @Override
    public final CollectRequestBuilder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        // Starts from the unknown fields already held, so repeated merges keep earlier unknown
        // data.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        while (true)
        {
            // readTag returns 0 at end of input. Tag 10 is field 1, a length-delimited embedded
            // message (1 << 3 | 2).
            int tag = input.readTag();
            switch (tag)
            {
                case 0:
                    setUnknownFields(unknownFields.build());
                    return this;
                case 10:
                    DeviceInfoBuilder subBuilder = DeviceInfo.newBuilder();
                    // A repeated field-1 record is merged into the existing client.
                    if (hasClient()) {
                        subBuilder.mergeFrom(getClient());
                    }
                    input.readMessage(subBuilder, extensionRegistry);
                    // buildPartial skips the required-field check; that check happens later in
                    // build or buildParsed.
                    setClient(subBuilder.buildPartial());
                    break;
                default:
                    // parseUnknownField returns false on an end-group tag, which ends this
                    // message's input.
                    if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        setUnknownFields(unknownFields.build());
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final CollectRequestBuilder mergeFrom(Message other)
    {
        if ((other instanceof CollectRequest)) {
            return mergeFrom((CollectRequest)other);
        }
        // Any other message type goes through the base class's generic descriptor-based merge.
        super.mergeFrom(other);
        return this;
    }

    public final CollectRequestBuilder mergeFrom(CollectRequest other)
    {
        // Merging the shared default instance has no effect, so it returns at once.
        if (other == CollectRequest.getDefaultInstance()) {
            return this;
        }
        if (other.hasClient()) {
            mergeClient(other.getClient());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    public final CollectRequestBuilder mergeClient(DeviceInfo value)
    {
        // Field-by-field merge happens only when a real prior value exists.
        if ((this.request.hasClient()) && (this.request.client != DeviceInfo.getDefaultInstance())) {
            // Example: if the existing client has only its id and value has only another field,
            // the merged client has both. If no client is set yet, value is taken as is.
            this.request.client = DeviceInfo.newBuilder(this.request.client).mergeFrom(value).buildPartial();
        }
        else {
            this.request.client = value;
        }
        this.request.clientSet = true;
        return this;
    }

    public final CollectRequestBuilder setClient(DeviceInfo value)
    {
        // null is rejected; clearClient is the way to unset the client.
        if (value == null) {
            throw new NullPointerException();
        }
        this.request.clientSet = true;
        this.request.client = value;
        return this;
    }
}

/*
 * Builds the CollectResponse envelope, which carries one embedded Response as field 1. Like
 * ResponseBuilder, it writes into a single owned CollectResponse and gives that object up on
 * build, leaving the builder unusable. The parser and mergeFrom merge into any Response already
 * present rather than replacing it, following protobuf's rule for repeated embedded messages.
 * setResponse replaces it outright.
 */
package net.tordavan.map.response;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class ResponseEnvelopeBuilder extends GeneratedMessage.Builder<ResponseEnvelopeBuilder>
{
    /**
     * Owned result; null once build or buildPartial has run.
     */
    CollectResponse envelope;

    private ResponseEnvelopeBuilder()
    {
    }

    // Like build(), but reports a missing required field as a parse error.
    static CollectResponse buildParsed(ResponseEnvelopeBuilder builder) throws InvalidProtocolBufferException
    {
        if (!builder.isInitialized()) {
            // A missing required field surfaces as a parse error for callers that parse bytes.
            throw newUninitializedMessageException(builder.envelope).asInvalidProtocolBufferException();
        }
        return builder.buildPartial();
    }

    static ResponseEnvelopeBuilder create()
    {
        ResponseEnvelopeBuilder builder = new ResponseEnvelopeBuilder();
        builder.envelope = new CollectResponse('\0');
        return builder;
    }

    @Override
    protected final CollectResponse internalGetResult()
    {
        return this.envelope;
    }

    @Override
    public final CollectResponse build()
    {
        // Checking for null first lets a repeated build reach the IllegalStateException in
        // buildPartial.
        if ((this.envelope != null) && (!isInitialized())) {
            throw newUninitializedMessageException(this.envelope);
        }
        return buildPartial();
    }

    @Override
    public final CollectResponse buildPartial()
    {
        if (this.envelope == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }
        CollectResponse returnMe = this.envelope;
        this.envelope = null;
        return returnMe;
    }

    @Override
    public final ResponseEnvelopeBuilder clear()
    {
        if (this.envelope == null) {
            throw new IllegalStateException("Cannot call clear() after build().");
        }
        this.envelope = new CollectResponse('\0');
        return this;
    }

    public final ResponseEnvelopeBuilder clearResponse()
    {
        this.envelope.responseSet = false;
        // Resets to the shared empty Response rather than to null.
        this.envelope.response = Response.getDefaultInstance();
        return this;
    }

    @Override
    public final ResponseEnvelopeBuilder clone()
    {
        // The clone gets its own envelope, but mergeResponse stores the embedded Response by
        // reference, since the fresh envelope has none set.
        return create().mergeFrom(this.envelope);
    }

    @Override
    public final CollectResponse getDefaultInstanceForType()
    {
        return CollectResponse.getDefaultInstance();
    }

    @Override
    public final com.google.protobuf.Descriptors.Descriptor getDescriptorForType()
    {
        return CollectResponse.getDescriptor();
    }

    public final Response getResponse()
    {
        return this.envelope.getResponse();
    }

    public final boolean hasResponse()
    {
        return this.envelope.hasResponse();
    }

    @Override
    public final boolean isInitialized()
    {
        return this.envelope.isInitialized();
    }

    @Override
    public final ResponseEnvelopeBuilder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        while (true)
        {
            int tag = input.readTag();
            switch (tag)
            {
                case 0:
                    setUnknownFields(unknownFields.build());
                    return this;
                // Field 1 length-delimited: 1 << 3 | 2 = 10.
                case 10:
                    ResponseBuilder subBuilder = Response.newBuilder();
                    if (hasResponse()) {
                        // An earlier occurrence is merged with the new bytes: {errorNo=1,
                        // errorMessage="a"} followed by {errorNo=2} yields {errorNo=2,
                        // errorMessage="a"}.
                        subBuilder.mergeFrom(getResponse());
                    }
                    input.readMessage(subBuilder, extensionRegistry);
                    // buildPartial skips the required-field check, so an embedded Response without
                    // errorNo is stored here without error.
                    setResponse(subBuilder.buildPartial());
                    break;
                default:
                    // Unknown fields are kept so they survive a round trip; false signals an
                    // end-group tag.
                    if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        setUnknownFields(unknownFields.build());
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final ResponseEnvelopeBuilder mergeFrom(Message other)
    {
        if ((other instanceof CollectResponse)) {
            return mergeFrom((CollectResponse)other);
        }
        super.mergeFrom(other);
        return this;
    }

    public final ResponseEnvelopeBuilder mergeFrom(CollectResponse other)
    {
        // The identity check with the shared empty envelope skips a merge that would change
        // nothing.
        if (other == CollectResponse.getDefaultInstance()) {
            return this;
        }
        if (other.hasResponse()) {
            mergeResponse(other.getResponse());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    public final ResponseEnvelopeBuilder mergeResponse(Response value)
    {
        // The default instance is never merged into, so an unset or cleared field simply takes
        // value; otherwise fields set in value override the current ones and yield a new Response
        // object.
        if ((this.envelope.hasResponse()) && (this.envelope.response != Response.getDefaultInstance())) {
            this.envelope.response = Response.newBuilder(this.envelope.response).mergeFrom(value).buildPartial();
        }
        else {
            this.envelope.response = value;
        }
        this.envelope.responseSet = true;
        return this;
    }

    public final ResponseEnvelopeBuilder setResponse(Response value)
    {
        if (value == null) {
            // Null is rejected so that presence stays tracked by responseSet.
            throw new NullPointerException();
        }
        this.envelope.responseSet = true;
        this.envelope.response = value;
        return this;
    }

    public final ResponseEnvelopeBuilder setResponse(ResponseBuilder builderForValue)
    {
        this.envelope.responseSet = true;
        // build() throws if the given builder has no errorNo, and it consumes that builder, so the
        // builder cannot be reused.
        this.envelope.response = builderForValue.build();
        return this;
    }
}

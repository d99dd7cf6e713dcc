/*
 * Fills one DeviceInfo through its package-private fields and then gives that very instance away.
 * Each setter raises the field's flag and stores the value, each clear method drops both, and the
 * mergeFrom overloads feed the same setters from a coded stream, from another DeviceInfo or from
 * any other message. build checks that id and resID are flagged and then calls buildPartial, which
 * returns the instance and sets info to null. Builders come from create, since the private
 * constructor leaves info null.
 */
package net.tordavan.map.response;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Builder for DeviceInfo. It owns one mutable instance that build hands over. Afterwards clear() and
 * another build throw IllegalStateException, and the other accessors fail.
 */
public final class DeviceInfoBuilder extends GeneratedMessage.Builder<DeviceInfoBuilder>
{
    /**
     * The instance under construction: non-null from create until buildPartial, and replaced as a
     * whole by clear.
     */
    DeviceInfo info;

    private DeviceInfoBuilder()
    {
    }

    static DeviceInfoBuilder create()
    {
        DeviceInfoBuilder builder = new DeviceInfoBuilder();
        // That constructor ignores the marker value; the char only selects an accessible
        // constructor.
        builder.info = new DeviceInfo('\0');
        return builder;
    }

    @Override
    protected final DeviceInfo internalGetResult()
    {
        // Gives the base builder the instance being filled; after build this returns null.
        return this.info;
    }

    @Override
    public final DeviceInfo build()
    {
        // When info is already null the check is skipped, so buildPartial reports the "already
        // called" state.
        if ((this.info != null) && (!isInitialized())) {
            // The incomplete instance stays in this builder because buildPartial is not reached,
            // so the caller can still set id and resID and build again.
            throw newUninitializedMessageException(this.info);
        }
        return buildPartial();
    }

    @Override
    public final DeviceInfo buildPartial()
    {
        if (this.info == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Nulling info hands sole ownership to the caller, so no later setter on this builder can
        // change the returned message.
        DeviceInfo returnMe = this.info;
        this.info = null;
        return returnMe;
    }

    @Override
    public final DeviceInfoBuilder clear()
    {
        if (this.info == null) {
            throw new IllegalStateException("Cannot call clear() after build().");
        }
        // A fresh instance drops every flag at once; the old instance is abandoned rather than
        // reset.
        this.info = new DeviceInfo('\0');
        return this;
    }

    public final DeviceInfoBuilder clearBoard()
    {
        // Dropping the flag removes the field from hasBoard, writeTo and the size count; the value
        // goes back to "" so getBoard matches an unset field. Clearing an unset field changes
        // nothing.
        this.info.boardSet = false;
        this.info.board = "";
        return this;
    }

    public final DeviceInfoBuilder clearBrand()
    {
        this.info.brandSet = false;
        this.info.brand = "";
        return this;
    }

    public final DeviceInfoBuilder clearBuildStr()
    {
        this.info.buildStrSet = false;
        this.info.buildStr = "";
        return this;
    }

    public final DeviceInfoBuilder clearDevice()
    {
        this.info.deviceSet = false;
        this.info.device = "";
        return this;
    }

    public final DeviceInfoBuilder clearFingerprint()
    {
        this.info.fingerprintSet = false;
        this.info.fingerprint = "";
        return this;
    }

    public final DeviceInfoBuilder clearHardware()
    {
        this.info.hardwareSet = false;
        this.info.hardware = "";
        return this;
    }

    public final DeviceInfoBuilder clearHost()
    {
        this.info.hostSet = false;
        this.info.host = "";
        return this;
    }

    public final DeviceInfoBuilder clearId()
    {
        // id is required, so after this build throws until setId or a merge sets it again, while
        // buildPartial still succeeds.
        this.info.idSet = false;
        this.info.id = 0;
        return this;
    }

    public final DeviceInfoBuilder clearImei()
    {
        this.info.imeiSet = false;
        this.info.imei = "";
        return this;
    }

    public final DeviceInfoBuilder clearManuer()
    {
        this.info.manuerSet = false;
        this.info.manuer = "";
        return this;
    }

    public final DeviceInfoBuilder clearModel()
    {
        this.info.modelSet = false;
        this.info.model = "";
        return this;
    }

    public final DeviceInfoBuilder clearOsversion()
    {
        this.info.osversionSet = false;
        this.info.osversion = "";
        return this;
    }

    public final DeviceInfoBuilder clearResID()
    {
        // As with clearId, build fails until resID is set again.
        this.info.resIDSet = false;
        this.info.resID = 0;
        return this;
    }

    public final DeviceInfoBuilder clearSdkversion()
    {
        this.info.sdkversionSet = false;
        this.info.sdkversion = "";
        return this;
    }

    public final DeviceInfoBuilder clearSim()
    {
        this.info.simSet = false;
        this.info.sim = "";
        return this;
    }

    public final DeviceInfoBuilder clearVersion()
    {
        this.info.versionSet = false;
        this.info.version = "";
        return this;
    }

    @Override
    public final DeviceInfoBuilder clone()
    {
        // The new builder gets its own instance holding the set fields and unknown fields of this
        // one, so later edits to either builder stay apart.
        return create().mergeFrom(this.info);
    }

    @Override
    public final DeviceInfo getDefaultInstanceForType()
    {
        return DeviceInfo.getDefaultInstance();
    }

    @Override
    public final com.google.protobuf.Descriptors.Descriptor getDescriptorForType()
    {
        return DeviceInfo.getDescriptor();
    }

    @Override
    public final boolean isInitialized()
    {
        // True only once both setId and setResID have run, directly or through a merge.
        return this.info.isInitialized();
    }

    @Override
    public final DeviceInfoBuilder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        // Starts from the unknown fields already held, so a second stream merge adds to them
        // instead of replacing them.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        while (true)
        {
            // A field that appears twice in the stream is set twice, so its last value wins.
            // Example: hex bytes 08 05 10 07 give tag 8, id 5, tag 16, resID 7, then tag 0 at the
            // end.
            int tag = input.readTag();
            switch (tag)
            {
                // readTag returns 0 at end of input.
                case 0:
                    setUnknownFields(unknownFields.build());
                    return this;
                // Tag = field number << 3 | wire type: 0 for the two varints, 2 for the strings,
                // so field 16 (sim) is 130.
                case 8:
                    setId(input.readInt32());
                    break;
                case 16:
                    setResID(input.readInt32());
                    break;
                case 26:
                    setManuer(input.readString());
                    break;
                case 34:
                    setModel(input.readString());
                    break;
                case 42:
                    setBuildStr(input.readString());
                    break;
                case 50:
                    setFingerprint(input.readString());
                    break;
                case 58:
                    setImei(input.readString());
                    break;
                case 66:
                    setHost(input.readString());
                    break;
                case 74:
                    setDevice(input.readString());
                    break;
                case 82:
                    setBrand(input.readString());
                    break;
                case 90:
                    setHardware(input.readString());
                    break;
                case 98:
                    setBoard(input.readString());
                    break;
                case 106:
                    setVersion(input.readString());
                    break;
                case 114:
                    setOsversion(input.readString());
                    break;
                case 122:
                    setSdkversion(input.readString());
                    break;
                case 130:
                    setSim(input.readString());
                    break;
                // A known field number with an unexpected wire type also lands here; field 1 sent
                // as a length-delimited value has tag 10 and is kept as unknown instead of setting
                // id.
                default:
                    // Fields with other tags are kept, so writeTo emits them again.
                    if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        // parseUnknownField returns false on an end-group tag, which ends this
                        // message's data.
                        setUnknownFields(unknownFields.build());
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final DeviceInfoBuilder mergeFrom(Message other)
    {
        // A DeviceInfo takes the typed merge below; any other message goes to the base builder's
        // descriptor-based merge.
        if ((other instanceof DeviceInfo)) {
            return mergeFrom((DeviceInfo)other);
        }
        super.mergeFrom(other);
        return this;
    }

    public final DeviceInfoBuilder mergeFrom(DeviceInfo other)
    {
        // Identity check only: the shared default instance has no flags set, so merging it would
        // change nothing, and a distinct empty instance passes through the checks below with the
        // same result.
        if (other == DeviceInfo.getDefaultInstance()) {
            return this;
        }
        // Only fields set in other are copied.
        if (other.hasId()) {
            setId(other.getId());
        }
        if (other.hasResID()) {
            setResID(other.getResID());
        }
        if (other.hasManuer()) {
            setManuer(other.getManuer());
        }
        // Set fields overwrite: if this builder holds model "X" and brand "Z" and other holds only
        // model "Y", the result has model "Y" and brand "Z".
        if (other.hasModel()) {
            setModel(other.getModel());
        }
        if (other.hasBuildStr()) {
            setBuildStr(other.getBuildStr());
        }
        if (other.hasFingerprint()) {
            setFingerprint(other.getFingerprint());
        }
        if (other.hasImei()) {
            setImei(other.getImei());
        }
        if (other.hasHost()) {
            setHost(other.getHost());
        }
        if (other.hasDevice()) {
            setDevice(other.getDevice());
        }
        if (other.hasBrand()) {
            setBrand(other.getBrand());
        }
        if (other.hasHardware()) {
            setHardware(other.getHardware());
        }
        if (other.hasBoard()) {
            setBoard(other.getBoard());
        }
        if (other.hasVersion()) {
            setVersion(other.getVersion());
        }
        if (other.hasOsversion()) {
            setOsversion(other.getOsversion());
        }
        if (other.hasSdkversion()) {
            setSdkversion(other.getSdkversion());
        }
        if (other.hasSim()) {
            setSim(other.getSim());
        }
        // Unknown fields of other are merged into those already held rather than replacing them.
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    public final DeviceInfoBuilder setBoard(String value)
    {
        // Refusing null keeps hasBoard() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        // The flag is raised even for "", so an empty board is still written and counted.
        this.info.boardSet = true;
        this.info.board = value;
        return this;
    }

    public final DeviceInfoBuilder setBrand(String value)
    {
        // Refusing null keeps hasBrand() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.brandSet = true;
        this.info.brand = value;
        return this;
    }

    public final DeviceInfoBuilder setBuildStr(String value)
    {
        // Refusing null keeps hasBuildStr() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.buildStrSet = true;
        this.info.buildStr = value;
        return this;
    }

    public final DeviceInfoBuilder setDevice(String value)
    {
        // Refusing null keeps hasDevice() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.deviceSet = true;
        this.info.device = value;
        return this;
    }

    public final DeviceInfoBuilder setFingerprint(String value)
    {
        // Refusing null keeps hasFingerprint() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.fingerprintSet = true;
        this.info.fingerprint = value;
        return this;
    }

    public final DeviceInfoBuilder setHardware(String value)
    {
        // Refusing null keeps hasHardware() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.hardwareSet = true;
        this.info.hardware = value;
        return this;
    }

    public final DeviceInfoBuilder setHost(String value)
    {
        // Refusing null keeps hasHost() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.hostSet = true;
        this.info.host = value;
        return this;
    }

    public final DeviceInfoBuilder setId(int value)
    {
        // Any int is accepted, negative ones too; on the wire a negative id takes a 10-byte
        // varint.
        this.info.idSet = true;
        this.info.id = value;
        return this;
    }

    public final DeviceInfoBuilder setImei(String value)
    {
        // Refusing null keeps hasImei() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.imeiSet = true;
        this.info.imei = value;
        return this;
    }

    public final DeviceInfoBuilder setManuer(String value)
    {
        // Refusing null keeps hasManuer() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.manuerSet = true;
        this.info.manuer = value;
        return this;
    }

    public final DeviceInfoBuilder setModel(String value)
    {
        // Refusing null keeps hasModel() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.modelSet = true;
        this.info.model = value;
        return this;
    }

    public final DeviceInfoBuilder setOsversion(String value)
    {
        // Refusing null keeps hasOsversion() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.osversionSet = true;
        this.info.osversion = value;
        return this;
    }

    public final DeviceInfoBuilder setResID(int value)
    {
        // No range check, as with setId; with setId this is all isInitialized needs.
        this.info.resIDSet = true;
        this.info.resID = value;
        return this;
    }

    public final DeviceInfoBuilder setSdkversion(String value)
    {
        // Refusing null keeps hasSdkversion() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.sdkversionSet = true;
        this.info.sdkversion = value;
        return this;
    }

    public final DeviceInfoBuilder setSim(String value)
    {
        // Refusing null keeps hasSim() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        // Field 16 is the last one writeTo emits and the only one here with a two-byte tag.
        this.info.simSet = true;
        this.info.sim = value;
        return this;
    }

    public final DeviceInfoBuilder setVersion(String value)
    {
        // Refusing null keeps hasVersion() from being true with a null value.
        if (value == null) {
            throw new NullPointerException();
        }
        this.info.versionSet = true;
        this.info.version = value;
        return this;
    }
}

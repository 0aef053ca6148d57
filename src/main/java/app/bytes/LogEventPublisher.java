/*
 * Turns each LogEvent into bytes and sends them over a transport. onEvent first resets two fields
 * on the event's options and then builds the holder's payload from them. It wraps the holder in an
 * EncodableEvent and encodes it through a ProtobufWriter, using encoders that BytesCodec
 * registers. The bytes are then sent at very low priority. The constructor initializes LogRuntime
 * with the context before asking it for a provider for LogDestination.
 */
package app.bytes;

import android.content.Context;

import destination.LogDestination;
import app.collect.MapEntryEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import events.LogEvent;
import events.LogEventHolder;
import com.google.firebase.components.Lazy;
import runtime.LogRuntime;
import runtime.LogTransport;
import support.EventOptions;
import support.TransportProvider;
import support.TransportSupplier;
import transport.PayloadEncoding;
import com.google.android.datatransport.Priority;
import transport.TransportEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class LogEventPublisher implements EventListener {
    public final LogConfig logConfig;

    /**
     * Firebase Lazy wrapper, so the transport is only built on the first get in onEvent and reused
     * after that.
     */
    public final Lazy transportSupplier;

    public LogEventPublisher(Context context, LogConfig logConfig) {
        this.logConfig = logConfig;
        LogDestination logDestination = LogDestination.INSTANCE;
        // Runs before getInstance, which the next line uses to create the provider.
        LogRuntime.initialize(context);
        TransportProvider transportProvider = LogRuntime.getInstance().newProvider(logDestination);
        if (LogDestination.SUPPORTED_ENCODINGS.contains(new PayloadEncoding("json"))) {
            // The JSON transport is built but not kept.
            new Lazy(new TransportSupplier(transportProvider, 2));
        }
        this.transportSupplier = new Lazy(new TransportSupplier(transportProvider, 3));
    }

    @Override
    public final void onEvent(final LogEvent event) {
        LogTransport logTransport = (LogTransport) transportSupplier.get();
        BytesCodec codec = BytesCodec.instance;
        LogEventHolder holder = (LogEventHolder) event.holder;
        ((EventOptions) event.options).flag = false;
        EventOptions options = (EventOptions) event.options;
        options.optionalFlag = Boolean.FALSE;
        holder.payload = new EventPayload(options);

        BytesCodec.initDefault();
        EncodableEvent encodableEvent = new EncodableEvent(holder);
        app.collect.EncoderConfig registry = new app.collect.EncoderConfig(0);
        codec.registerAdapters(registry);
        // The writer gets its own map instances, separate from the registry's maps; the encoders
        // inside them are shared.
        HashMap objectEncoders = new HashMap<>((HashMap) registry.primaryMap);
        HashMap valueEncoders = new HashMap<>((HashMap) registry.secondaryMap);
        MapEntryEncoder fallbackEncoder = (MapEntryEncoder) registry.fallbackEncoder;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            ProtobufWriter encoderContext = new ProtobufWriter(stream, objectEncoders, valueEncoders, fallbackEncoder);
            ObjectEncoder encoder = (ObjectEncoder) objectEncoders.get(EncodableEvent.class);
            // EncodingException is a runtime exception and is not caught by the IOException
            // handler, so when no encoder is registered nothing is sent.
            if (encoder == null) {
                throw new EncodingException("No encoder for ".concat(String.valueOf(EncodableEvent.class)));
            }
            encoder.encode(encodableEvent, encoderContext);
        } catch (IOException ignored) {
            // Encoding failures are ignored; whatever was written is still sent.
        }
        byte[] bytes = stream.toByteArray();
        logTransport.send(new TransportEvent(bytes, Priority.VERY_LOW));
    }
}

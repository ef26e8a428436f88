/*
 * Builds transactions. The Default implementation holds the collaborators given at construction
 * and builds its own protocol-error and message-transformer factories. On each create call it
 * pairs them with the per-call inputs and a newly generated ephemeral key pair to construct a
 * StripeTransaction. A second constructor lets a bitmask pick defaults for the logger, JWS
 * validator and receiver provider before delegating to the main constructor.
 */
package com.stripe.android.stripe3ds2.transaction;

import com.stripe.android.stripe3ds2.init.ui.StripeUiCustomization;
import com.stripe.android.stripe3ds2.observability.ErrorReporter;
import com.stripe.android.stripe3ds2.security.EphemeralKeyPairGenerator;
import com.stripe.android.stripe3ds2.security.MessageTransformerFactory;
import com.stripe.android.stripe3ds2.views.Brand;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import m.v.c.f;
import m.v.c.j_2;

public interface TransactionFactory {

    /**
     * Implementations build one Transaction per call from the directory server details, SDK
     * transaction id, UI customization, live-mode flag and brand.
     */
    Transaction create(String directoryServerId, List<? extends X509Certificate> list,
                       PublicKey publicKey, String str, SdkTransactionId sdkTransactionId,
                       StripeUiCustomization stripeUiCustomization, boolean isLiveMode,
                       Brand brand);

    final class Default implements TransactionFactory {

        /**
         * Injected collaborators are final and are handed unchanged to every StripeTransaction
         * this factory builds.
         */
        private final AuthenticationRequestParametersFactory areqParamsFactory;
        private final ChallengeStatusReceiverProvider challengeStatusReceiverProvider;
        private final ErrorReporter errorReporter;
        private final EphemeralKeyPairGenerator ephemeralKeyPairGenerator;
        private final JwsValidator jwsValidator;
        private final Logger logger;
        /**
         * Created in the constructor from errorReporter rather than injected; create asks it for a
         * transformer matched to isLiveMode.
         */
        private final MessageTransformerFactory messageTransformerFactory;
        private final MessageVersionRegistry messageVersionRegistry;
        /**
         * Also created in the constructor, so every transaction from one factory receives this
         * same instance.
         */
        private final ProtocolErrorEventFactory protocolErrorEventFactory;
        private final String sdkReferenceNumber;

        public Default(AuthenticationRequestParametersFactory areqParamsFactory, EphemeralKeyPairGenerator ephemeralKeyPairGenerator, MessageVersionRegistry messageVersionRegistry, String sdkReferenceNumber, ErrorReporter errorReporter, Logger logger, JwsValidator jwsValidator, ChallengeStatusReceiverProvider challengeStatusReceiverProvider) {
            // Every constructor argument is passed to j_2.e with its name before any field is
            // assigned.
            j_2.e(areqParamsFactory, "areqParamsFactory");
            j_2.e(ephemeralKeyPairGenerator, "ephemeralKeyPairGenerator");
            j_2.e(messageVersionRegistry, "messageVersionRegistry");
            j_2.e(sdkReferenceNumber, "sdkReferenceNumber");
            j_2.e(errorReporter, "errorReporter");
            j_2.e(logger, "logger");
            j_2.e(jwsValidator, "jwsValidator");
            j_2.e(challengeStatusReceiverProvider, "challengeStatusReceiverProvider");
            this.areqParamsFactory = areqParamsFactory;
            this.ephemeralKeyPairGenerator = ephemeralKeyPairGenerator;
            this.messageVersionRegistry = messageVersionRegistry;
            this.sdkReferenceNumber = sdkReferenceNumber;
            this.errorReporter = errorReporter;
            this.logger = logger;
            this.jwsValidator = jwsValidator;
            this.challengeStatusReceiverProvider = challengeStatusReceiverProvider;
            this.protocolErrorEventFactory = new ProtocolErrorEventFactory();
            this.messageTransformerFactory = new MessageTransformerFactory(errorReporter);
        }

        // Bits 0x20, 0x40 and 0x80 of the mask select the default logger, JWS validator and receiver provider.
        public Default(AuthenticationRequestParametersFactory authenticationRequestParametersFactory,
                       EphemeralKeyPairGenerator ephemeralKeyPairGenerator, MessageVersionRegistry messageVersionRegistry,
                       String str, ErrorReporter errorReporter, Logger logger, JwsValidator jwsValidator,
                       ChallengeStatusReceiverProvider challengeStatusReceiverProvider, int i, f marker) {
            // Example: mask 0x60 (96) swaps in the no-op logger and a new JwsValidator.Default
            // built on the same errorReporter. The passed receiver provider is kept because bit
            // 0x80 is clear, and other bits are ignored here.
            this(authenticationRequestParametersFactory, ephemeralKeyPairGenerator, messageVersionRegistry, str, errorReporter,
                    (i & 32) != 0 ? Logger.Companion_2.noop$3ds2sdk_release() : logger,
                    (i & 64) != 0 ? new JwsValidator.Default(errorReporter) : jwsValidator,
                    (i & 128) != 0 ? ChallengeStatusReceiverProvider.Default.INSTANCE : challengeStatusReceiverProvider);
        }

        @Override
        public Transaction create(String directoryServerId, List<? extends X509Certificate> rootCerts, PublicKey directoryServerPublicKey, String sdkAppId, SdkTransactionId sdkTransactionId, StripeUiCustomization uiCustomization, boolean isLiveMode, Brand brand) {
            // sdkAppId and uiCustomization are not passed to j_2.e, unlike the other object
            // arguments.
            j_2.e(directoryServerId, "directoryServerId");
            j_2.e(rootCerts, "rootCerts");
            j_2.e(directoryServerPublicKey, "directoryServerPublicKey");
            j_2.e(sdkTransactionId, "sdkTransactionId");
            j_2.e(brand, "brand");
            // Each call asks the generator for a key pair instead of reusing a stored one.
            KeyPair sdkKeyPair = this.ephemeralKeyPairGenerator.generate();
            AuthenticationRequestParametersFactory authenticationRequestParametersFactory = this.areqParamsFactory;
            ChallengeStatusReceiverProvider challengeStatusReceiverProvider2 = this.challengeStatusReceiverProvider;
            MessageVersionRegistry messageVersionRegistry2 = this.messageVersionRegistry;
            String str = this.sdkReferenceNumber;
            JwsValidator jwsValidator2 = this.jwsValidator;
            ProtocolErrorEventFactory protocolErrorEventFactory2 = this.protocolErrorEventFactory;
            // The transformer is created per call from isLiveMode, while the logger and
            // errorReporter are the factory's shared instances.
            return new StripeTransaction(authenticationRequestParametersFactory, challengeStatusReceiverProvider2, messageVersionRegistry2, str, jwsValidator2, protocolErrorEventFactory2, directoryServerId, directoryServerPublicKey, sdkAppId, sdkTransactionId, sdkKeyPair, isLiveMode, rootCerts, this.messageTransformerFactory.create(isLiveMode), uiCustomization, this.logger, this.errorReporter);
        }
    }
}

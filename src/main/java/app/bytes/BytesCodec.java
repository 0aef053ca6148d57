package app.bytes;

/**
 * Codec whose apply casts its input to byte[]. It also fills an encoder registry with one encoder
 * per model type.
 */
public final class BytesCodec implements transform.Transformer {

  /**
   * Shared instance with kind 0. It stays null until initDefault runs, and because it is public
   * and non-final, other code can reassign it afterwards.
   */
  public static BytesCodec instance;
  /**
   * Built eagerly when the class initializes, with kind 1. It is separate from instance, which
   * initDefault builds with kind 0.
   */
  public static final BytesCodec DEFAULT = new BytesCodec(1);
  /**
   * Selects the switch branch in apply. Only 2 takes the explicit case and every other value takes
   * the default, but both branches return the same cast.
   */
  public final int kind;

  /**
   * The constructor does not check kind. Any int is accepted, and every value except 2 behaves
   * like the default.
   */
  public BytesCodec(int kind) {
    this.kind = kind;
  }

  /**
   * Synchronized on the class, so concurrent first calls create only one instance. Later calls
   * leave the existing value alone, even one set by direct assignment.
   */
  public static synchronized void initDefault() {
    // The null check has to stay inside the lock; otherwise two threads could each see null and
    // both assign a new instance.
    if (instance == null) {
      instance = new BytesCodec(0);
    }
  }

  // Pairs each model type with the encoder that writes it.
  public void registerAdapters(config.EncoderRegistry builder) {
    // Each line reads an encoder's INSTANCE. The first read initializes that encoder class and
    // runs its static block, so the first call to this method triggers every block listed here.
    builder.register(AlphaRecord.class, AlphaRecordEncoder.INSTANCE);
    builder.register(BetaRecord.class, BetaRecordEncoder.INSTANCE);
    builder.register(GammaRecord.class, GammaRecordEncoder.INSTANCE);
    builder.register(DeltaRecord.class, DeltaRecordEncoder.INSTANCE);
    builder.register(EpsilonRecord.class, EpsilonRecordEncoder.INSTANCE);
    builder.register(ZetaRecord.class, ZetaRecordEncoder.INSTANCE);
    // The key is the exact class object passed, even for abstract types such as this one.
    builder.register(AbstractLogSink.class, NestedFieldEncoderJ.INSTANCE);
    builder.register(EtaRecord.class, NestedFieldEncoderF.INSTANCE);
    builder.register(ThetaRecord.class, ThetaRecordEncoder.INSTANCE);
    builder.register(IotaRecord.class, IotaRecordEncoder.INSTANCE);
    builder.register(AbstractEventSink.class, NestedFieldEncoderB.INSTANCE);
    builder.register(KappaRecord.class, KappaRecordEncoder.INSTANCE);
    builder.register(LambdaRecord.class, LambdaRecordEncoder.INSTANCE);
    builder.register(MuRecord.class, CameraChainRegistrarK1.INSTANCE);
    builder.register(NuRecord.class, CameraChainRegistrarN1.INSTANCE);
    builder.register(XiRecord.class, CameraChainRegistrarJ1.INSTANCE);
    builder.register(OmicronRecord.class, OmicronRecordEncoder.INSTANCE);
    // Several model types here map to encoders whose encode always throws, for example PiRecord,
    // RhoRecord and SigmaRecord. Encoding a value of such a type fails instead of writing bytes.
    builder.register(PiRecord.class, SchemaNestedThreeC.INSTANCE);
    builder.register(RhoRecord.class, SchemaNestedFive.INSTANCE);
    builder.register(SigmaRecord.class, SchemaSingleNestedB.INSTANCE);
    builder.register(TauRecord.class, TauRecordEncoder.INSTANCE);
    builder.register(UpsilonRecord.class, UpsilonRecordEncoder.INSTANCE);
    builder.register(PhiRecord.class, PhiRecordEncoder.INSTANCE);
    builder.register(ChiRecord.class, ChiRecordEncoder.INSTANCE);
    builder.register(PsiRecord.class, PsiRecordEncoder.INSTANCE);
    builder.register(OmegaRecord.class, OmegaRecordEncoder.INSTANCE);
    builder.register(AlphaEntry.class, AlphaEntryEncoder.INSTANCE);
    builder.register(BetaEntry.class, BetaEntryEncoder.INSTANCE);
    builder.register(GammaEntry.class, GammaEntryEncoder.INSTANCE);
    builder.register(DeltaEntry.class, DeltaEntryEncoder.INSTANCE);
    builder.register(EpsilonEntry.class, EpsilonEntryEncoder.INSTANCE);
    builder.register(ZetaEntry.class, ZetaEntryEncoder.INSTANCE);
    builder.register(EtaEntry.class, EtaEntryEncoder.INSTANCE);
    builder.register(ThetaEntry.class, ThetaEntryEncoder.INSTANCE);
    builder.register(IotaEntry.class, IotaEntryEncoder.INSTANCE);
    builder.register(KappaEntry.class, KappaEntryEncoder.INSTANCE);
    builder.register(LambdaEntry.class, NestedFieldEncoderH.INSTANCE);
    builder.register(MuEntry.class, NestedFieldEncoderL.INSTANCE);
    builder.register(NuEntry.class, NuEntryEncoder.INSTANCE);
    builder.register(XiEntry.class, XiEntryEncoder.INSTANCE);
    builder.register(OmicronEntry.class, OmicronEntryEncoder.INSTANCE);
    builder.register(PiEntry.class, PiEntryEncoder.INSTANCE);
    builder.register(RhoEntry.class, RhoEntryEncoder.INSTANCE);
    builder.register(SigmaEntry.class, SigmaEntryEncoder.INSTANCE);
    builder.register(TauEntry.class, TauEntryEncoder.INSTANCE);
    builder.register(UpsilonEntry.class, UpsilonEntryEncoder.INSTANCE);
    builder.register(PhiEntry.class, PhiEntryEncoder.INSTANCE);
    builder.register(ChiEntry.class, ChiEntryEncoder.INSTANCE);
    builder.register(PsiEntry.class, PsiEntryEncoder.INSTANCE);
    builder.register(OmegaEntry.class, OmegaEntryEncoder.INSTANCE);
    builder.register(AlphaEvent.class, AlphaEventEncoder.INSTANCE);
    builder.register(BetaEvent.class, BetaEventEncoder.INSTANCE);
    builder.register(GammaEvent.class, GammaEventEncoder.INSTANCE);
    builder.register(DeltaEvent.class, DeltaEventEncoder.INSTANCE);
    builder.register(EpsilonEvent.class, EpsilonEventEncoder.INSTANCE);
    builder.register(ZetaEvent.class, ZetaEventEncoder.INSTANCE);
    builder.register(EtaEvent.class, EtaEventEncoder.INSTANCE);
    builder.register(ThetaEvent.class, ThetaEventEncoder.INSTANCE);
    builder.register(IotaEvent.class, IotaEventEncoder.INSTANCE);
    builder.register(KappaEvent.class, KappaEventEncoder.INSTANCE);
    builder.register(ModelInfo.class, ModelInfoEncoder.INSTANCE);
    builder.register(LambdaEvent.class, LambdaEventEncoder.INSTANCE);
    builder.register(MuEvent.class, MuEventEncoder.INSTANCE);
    builder.register(EmptyCameraBaseK4.class, EmptyCameraBaseK4Encoder.INSTANCE);
    builder.register(NuEvent.class, NuEventEncoder.INSTANCE);
    builder.register(XiEvent.class, XiEventEncoder.INSTANCE);
    builder.register(OmicronEvent.class, OmicronEventEncoder.INSTANCE);
    builder.register(StreamConfigBuilder.class, SchemaNestedSix.INSTANCE);
    builder.register(BooleanFlag.class, BooleanFlagEncoder.INSTANCE);
    builder.register(PiEvent.class, PiEventEncoder.INSTANCE);
    builder.register(RhoEvent.class, RhoEventEncoder.INSTANCE);
    builder.register(SigmaEvent.class, SigmaEventEncoder.INSTANCE);
    builder.register(TauEvent.class, CameraChainRegistrarL0.INSTANCE);
    builder.register(UpsilonEvent.class, CameraChainRegistrarM0.INSTANCE);
    builder.register(PhiEvent.class, PhiEventEncoder.INSTANCE);
    builder.register(SharedFileHelper.class, SharedFileHelperEncoder.INSTANCE);
    builder.register(ChiEvent.class, CameraChainRegistrarN0.INSTANCE);
    builder.register(PsiEvent.class, PsiEventEncoder.INSTANCE);
    // Named in full because this OmegaEvent comes from app.collect, not from this package.
    builder.register(app.collect.OmegaEvent.class, OmegaEventEncoder.INSTANCE);
    builder.register(AlphaInfo.class, AlphaInfoEncoder.INSTANCE);
    builder.register(BetaInfo.class, CameraChainRegistrarJ3.INSTANCE);
    builder.register(GammaInfo.class, TenFieldSchemaEncoder.INSTANCE);
    builder.register(DeltaInfo.class, DeltaInfoEncoder.INSTANCE);
    builder.register(EpsilonInfo.class, EpsilonInfoEncoder.INSTANCE);
    builder.register(ZetaInfo.class, CameraChainRegistrarL1.INSTANCE);
    builder.register(EtaInfo.class, CameraChainRegistrarI3.INSTANCE);
    builder.register(ThetaInfo.class, ThetaInfoEncoder.INSTANCE);
    builder.register(IotaInfo.class, CameraChainRegistrarK3.INSTANCE);
    builder.register(KappaInfo.class, KappaInfoEncoder.INSTANCE);
    builder.register(LambdaInfo.class, LambdaInfoEncoder.INSTANCE);
    builder.register(MuInfo.class, MuInfoEncoder.INSTANCE);
    builder.register(NuInfo.class, NuInfoEncoder.INSTANCE);
    builder.register(XiInfo.class, CameraChainRegistrarM3.INSTANCE);
    builder.register(OmicronInfo.class, OmicronInfoEncoder.INSTANCE);
    builder.register(PiInfo.class, PiInfoEncoder.INSTANCE);
    builder.register(RhoInfo.class, RhoInfoEncoder.INSTANCE);
    builder.register(SigmaInfo.class, SigmaInfoEncoder.INSTANCE);
    builder.register(TauInfo.class, TauInfoEncoder.INSTANCE);
    builder.register(UpsilonInfo.class, UpsilonInfoEncoder.INSTANCE);
    builder.register(PhiInfo.class, PhiInfoEncoder.INSTANCE);
    builder.register(ChiInfo.class, ChiInfoEncoder.INSTANCE);
    builder.register(PsiInfo.class, EmptySchemaEncoderB.INSTANCE);
    builder.register(OmegaInfo.class, SchemaSingleNested.INSTANCE);
    builder.register(AlphaStats.class, AlphaStatsEncoder.INSTANCE);
    builder.register(BetaStats.class, BetaStatsEncoder.INSTANCE);
    builder.register(GammaStats.class, GammaStatsEncoder.INSTANCE);
    builder.register(DeltaStats.class, DeltaStatsEncoder.INSTANCE);
    builder.register(EpsilonStats.class, EpsilonStatsEncoder.INSTANCE);
    builder.register(ZetaStats.class, ZetaStatsEncoder.INSTANCE);
    builder.register(EtaStats.class, EtaStatsEncoder.INSTANCE);
    builder.register(ThetaStats.class, ThetaStatsEncoder.INSTANCE);
    builder.register(IotaStats.class, IotaStatsEncoder.INSTANCE);
    builder.register(KappaStats.class, KappaStatsEncoder.INSTANCE);
    builder.register(LambdaStats.class, CameraChainRegistrarM2.INSTANCE);
    builder.register(MuStats.class, MuStatsEncoder.INSTANCE);
    builder.register(NuStats.class, CameraChainRegistrarN2.INSTANCE);
    builder.register(RequestFlattener.class, TwoFieldSchemaEncoderB.INSTANCE);
    builder.register(CameraIdSelector.class, CameraIdSelectorEncoder.INSTANCE);
    builder.register(XiStats.class, XiStatsEncoder.INSTANCE);
    builder.register(OmicronStats.class, OmicronStatsEncoder.INSTANCE);
    builder.register(PiStats.class, PiStatsEncoder.INSTANCE);
    builder.register(RhoStats.class, RhoStatsEncoder.INSTANCE);
    builder.register(SigmaStats.class, CameraChainRegistrarD0.INSTANCE);
    builder.register(TauStats.class, CameraChainRegistrarE0.INSTANCE);
    builder.register(UpsilonStats.class, UpsilonStatsEncoder.INSTANCE);
    builder.register(PhiStats.class, PhiStatsEncoder.INSTANCE);
    builder.register(ChiStats.class, ChiStatsEncoder.INSTANCE);
    builder.register(PsiStats.class, PsiStatsEncoder.INSTANCE);
    builder.register(OmegaStats.class, OmegaStatsEncoder.INSTANCE);
    builder.register(AlphaOptions.class, AlphaOptionsEncoder.INSTANCE);
    builder.register(BetaOptions.class, BetaOptionsEncoder.INSTANCE);
    builder.register(GammaOptions.class, GammaOptionsEncoder.INSTANCE);
    builder.register(DeltaOptions.class, DeltaOptionsEncoder.INSTANCE);
    builder.register(EpsilonOptions.class, CameraChainRegistrarJ0.INSTANCE);
    builder.register(ZetaOptions.class, CameraChainRegistrarK0.INSTANCE);
    builder.register(EtaOptions.class, EtaOptionsEncoder.INSTANCE);
    builder.register(ThetaOptions.class, CameraChainRegistrarM1.INSTANCE);
    builder.register(IotaOptions.class, IotaOptionsEncoder.INSTANCE);
    builder.register(KappaOptions.class, KappaOptionsEncoder.INSTANCE);
    builder.register(LambdaOptions.class, LambdaOptionsEncoder.INSTANCE);
    builder.register(MuOptions.class, MuOptionsEncoder.INSTANCE);
    builder.register(NuOptions.class, NuOptionsEncoder.INSTANCE);
    builder.register(XiOptions.class, CameraChainRegistrarC2.INSTANCE);
    builder.register(OmicronOptions.class, SchemaNestedThreeB.INSTANCE);
    builder.register(PiOptions.class, SchemaNestedSevenB.INSTANCE);
    builder.register(RhoOptions.class, NestedFieldEncoderE.INSTANCE);
    builder.register(SigmaOptions.class, NestedFieldEncoderI.INSTANCE);
    builder.register(TauOptions.class, EmptySchemaEncoderC.INSTANCE);
    builder.register(UpsilonOptions.class, UpsilonOptionsEncoder.INSTANCE);
    builder.register(PhiOptions.class, PhiOptionsEncoder.INSTANCE);
    builder.register(ChiOptions.class, ChiOptionsEncoder.INSTANCE);
    builder.register(PsiOptions.class, NestedFieldEncoderA.INSTANCE);
    builder.register(EmptyCameraBaseJ5.class, EmptyCameraBaseJ5Encoder.INSTANCE);
    builder.register(EmptyCameraBaseK5.class, EmptyCameraBaseK5Encoder.INSTANCE);
    builder.register(EmptyCameraBaseL5.class, EmptyCameraBaseL5Encoder.INSTANCE);
    builder.register(OmegaOptions.class, OmegaOptionsEncoder.INSTANCE);
    builder.register(AlphaDetails.class, NestedFieldEncoderM.INSTANCE);
    builder.register(BetaDetails.class, ThreeFieldSchemaEncoderB.INSTANCE);
    builder.register(GammaDetails.class, GammaDetailsEncoder.INSTANCE);
    builder.register(DeltaDetails.class, DeltaDetailsEncoder.INSTANCE);
    builder.register(EpsilonDetails.class, EpsilonDetailsEncoder.INSTANCE);
    builder.register(ZetaDetails.class, ZetaDetailsEncoder.INSTANCE);
    builder.register(EtaDetails.class, EtaDetailsEncoder.INSTANCE);
    builder.register(ThetaDetails.class, ThetaDetailsEncoder.INSTANCE);
    builder.register(IotaDetails.class, ThreeFieldSchemaEncoder.INSTANCE);
    builder.register(KappaDetails.class, EmptySchemaEncoder.INSTANCE);
    builder.register(LambdaDetails.class, LambdaDetailsEncoder.INSTANCE);
    builder.register(MuDetails.class, MuDetailsEncoder.INSTANCE);
    builder.register(NuDetails.class, NuDetailsEncoder.INSTANCE);
    builder.register(XiDetails.class, XiDetailsEncoder.INSTANCE);
    builder.register(OmicronDetails.class, NestedFieldEncoderD.INSTANCE);
    builder.register(PiDetails.class, PiDetailsEncoder.INSTANCE);
    builder.register(RhoDetails.class, RhoDetailsEncoder.INSTANCE);
    builder.register(SigmaDetails.class, SigmaDetailsEncoder.INSTANCE);
    builder.register(Marker.class, MarkerEncoder.INSTANCE);
    builder.register(TauDetails.class, OneFieldSchemaEncoder.INSTANCE);
    builder.register(UpsilonDetails.class, NestedFieldEncoderG.INSTANCE);
    builder.register(PhiDetails.class, NestedFieldEncoderC.INSTANCE);
    builder.register(ChiDetails.class, NestedFieldEncoderK.INSTANCE);
    builder.register(PsiDetails.class, TwoFieldSchemaEncoder.INSTANCE);
    builder.register(OmegaDetails.class, OmegaDetailsEncoder.INSTANCE);
    builder.register(AlphaParams.class, AlphaParamsEncoder.INSTANCE);
    builder.register(BetaParams.class, BetaParamsEncoder.INSTANCE);
    builder.register(GammaParams.class, GammaParamsEncoder.INSTANCE);
    builder.register(DeltaParams.class, DeltaParamsEncoder.INSTANCE);
    builder.register(EpsilonParams.class, EpsilonParamsEncoder.INSTANCE);
    builder.register(ZetaParams.class, CameraChainRegistrarJ2.INSTANCE);
    builder.register(EtaParams.class, CameraChainRegistrarL2.INSTANCE);
    builder.register(ThetaParams.class, ThetaParamsEncoder.INSTANCE);
    builder.register(IotaParams.class, IotaParamsEncoder.INSTANCE);
    builder.register(KappaParams.class, CameraChainRegistrarL3.INSTANCE);
    builder.register(LambdaParams.class, OneFieldSchemaEncoderB.INSTANCE);
    builder.register(MuParams.class, MuParamsEncoder.INSTANCE);
    builder.register(NuParams.class, NuParamsEncoder.INSTANCE);
    builder.register(XiParams.class, XiParamsEncoder.INSTANCE);
    builder.register(OmicronParams.class, OmicronParamsEncoder.INSTANCE);
    builder.register(PiParams.class, PiParamsEncoder.INSTANCE);
    builder.register(RhoParams.class, RhoParamsEncoder.INSTANCE);
    builder.register(SigmaParams.class, SigmaParamsEncoder.INSTANCE);
    // SchemaNestedEleven builds the deepest chain in this list, ten wrapping levels. Its static
    // block runs the first time this line reads INSTANCE.
    builder.register(TauParams.class, SchemaNestedEleven.INSTANCE);
  }

  // Passes the input through as a byte array.
  @Override
  public Object apply(Object o) {
    // kind never changes the result. Input that is not a byte[] throws ClassCastException, and
    // null passes through as null.
    switch (kind) {
      case 2:
        return (byte[]) o;
      default:
        // Reached for every kind except 2, including DEFAULT's 1 and initDefault's 0.
        return (byte[]) o;
    }
  }
}

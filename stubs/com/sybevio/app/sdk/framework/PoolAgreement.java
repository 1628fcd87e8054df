// Stand-in for the Pool framework's agreement: its AgreementState and AgreementCallBack are GKPriAgreement's.
package com.sybevio.app.sdk.framework;

import com.zaltaro.nativesdk.GKPriAgreement;

public class PoolAgreement extends GKPriAgreement {
}

/*
 * Stand-in for the billing service that charges units for top-level domains and version
 * processing. Billing services are not rebuilt here: every call answers unpaid (error number 1
 * and a refusal text), hands back no id and writes nothing.
 */
package LSBilling;

import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

/**
 * Every UnitTransaction method goes through refuse, so callers always get the shared REFUSAL text;
 * the two top-level domain methods also set packType to 0, and the constructor ignores its
 * ServletContext.
 */
public class LSBilling_2 {
	public static final String REFUSAL = "Billing service not available: no units paid";

	public final UnitTransaction UnitTransaction = new UnitTransaction();

	public LSBilling_2(ServletContext application) {
	}

	public void Cleanup() {
	}

	public static class UnitTransaction {
		private void refuse(AtomicReference<Integer> errorNo, AtomicReference<String> errorText) {
			errorNo.set(1);
			errorText.set(REFUSAL);
		}

		public int InsertTopLevelDomain(int authAccountNo, int authUserId, int accountNo, String sourceLanguage,
				String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain,
				String basicCustomization, String fullCustomization, String tempFlag, String LSEActiveVersion, int domainCode,
				AtomicReference<Integer> packType, AtomicReference<Integer> errorNo, AtomicReference<String> errorText) {
			packType.set(0);
			refuse(errorNo, errorText);
			return 0;
		}

		public void UpdateTopLevelDomain(int authAccountNo, int authUserId, int accountNo, String id, String sourceLanguage,
				String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode,
				String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization,
				String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String LSEActiveVersion,
				int domainCode, AtomicReference<Integer> packType, AtomicReference<Integer> errorNo,
				AtomicReference<String> errorText) {
			packType.set(0);
			refuse(errorNo, errorText);
		}

		public void UpgradeSubDomainCustomization(int authAccountNo, int authUserId, int accountNo, int topLevelDomainId,
				int domainCode, AtomicReference<Integer> errorNo, AtomicReference<String> errorText) {
			refuse(errorNo, errorText);
		}

		public void UpdateSubDomainVersionProcessing(int authAccountNo, int authUserId, String id, int accountNo,
				int domainCode, int versionNo, boolean needCredit, boolean isExpert, AtomicReference<Integer> errorNo,
				AtomicReference<String> errorText) {
			refuse(errorNo, errorText);
		}
	}
}

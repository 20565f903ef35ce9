/*
 * Signs the text given as the first argument with the merchant key and checks it against
 * cert/merchant.cer, then signs it with the platform key and checks it on the merchant side,
 * printing each result.
 */
import com.wellebex.epay.pay.certkey.CertUtil;

/**
 * 示例：商户加签、平台验签；平台加签、商户验签。
 * 用法见 README。
 */
public class SignExample {

	public static void main(String[] args) throws Exception {
		// Throws ArrayIndexOutOfBoundsException when no argument is given.
		String unSignContent = args[0];

		String merchantSigned = CertUtil.keyPairSign4Merchant(unSignContent);
		System.out.println("商户加签后报文：" + merchantSigned);
		System.out.println("平台验签是否成功：" + CertUtil.verifyKeyPairSign4Jschina(merchantSigned, "cert/merchant.cer"));

		String jschinaSigned = CertUtil.keyPairSign4Jschina(unSignContent);
		System.out.println("平台加签后报文：" + jschinaSigned);
		System.out.println("商户验签是否成功：" + CertUtil.verifyKeyPairSign4Merchant(jschinaSigned));
	}
}

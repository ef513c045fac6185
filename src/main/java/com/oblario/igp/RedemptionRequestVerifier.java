/*
 * Checks redemption data from the purchase service against the request that produced it.
 * verifyNonce parses the data as a JSON object and compares its integer Nonce field with the value
 * given at construction, and verifySignature checks a Base64 SHA1withRSA signature over the data
 * with the public key from GameSettings. Both log and return false on bad input instead of
 * throwing checked exceptions.
 */
package com.oblario.igp;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Verifies the nonce and signature of redemption data.
 */
public class  RedemptionRequestVerifier
{
	private static final String TAG = "RedemptionRequestVerifier";
	
	private int _nonce;
	
	public RedemptionRequestVerifier(int nonce)
	{
		_nonce = nonce;
	}
	
	public int getNonce()
	{
		return _nonce;
	}
	
	/**
	 * Returns false when the text is not a JSON object, lacks Nonce, or holds a value getInt
	 * cannot convert; for example {"Nonce": 42} matches only a verifier built with 42.
	 */
	public boolean verifyNonce(String json)
	{
		JSONObject jsonObject = safeParseJson(json);
		boolean nonceMatch = false;

		if (jsonObject != null)
		{
			try
			{
				int nonce = jsonObject.getInt("Nonce");
				nonceMatch = (nonce == _nonce);
			}
			catch (JSONException e)
			{
				Log.e(TAG, "Failed to parse JSON: " + json);
			}
		}
		
		return nonceMatch;
	}
	
	/**
	 * A null signature fails at once; otherwise the key is decoded and rebuilt on every call. The
	 * data is verified as its ASCII bytes, so the signer must have signed that same byte sequence.
	 */
	public boolean verifySignature(String dataToSign, String signature)
	{
		boolean verifyResult = false;
		
		if (signature == null)
		{
			verifyResult = false;
		}
		else
		{
			try
			{
				byte[] inKeyBytes = Base64.decode(GameSettings.PUBLIC_SIGNATURE_KEY, 0);
				KeyFactory inKeyFactory = KeyFactory.getInstance("RSA");
				PublicKey inKey = inKeyFactory.generatePublic(new X509EncodedKeySpec(inKeyBytes));
	
				Signature verifySignature = Signature.getInstance("SHA1withRSA");
				verifySignature.initVerify(inKey);
				verifySignature.update(dataToSign.getBytes("ASCII"));
				verifyResult = verifySignature.verify(Base64.decode(signature, 0));
			}
			catch (InvalidKeyException e)
			{
				Log.e(TAG, "Invalid key: " + e);
			}
			catch (NoSuchAlgorithmException e)
			{
				Log.e(TAG, "No such algorithm");
			}
			catch (InvalidKeySpecException e)
			{
				Log.e(TAG, "Invalid key spec: " + e);
			}
			catch (SignatureException e)
			{
				Log.e(TAG, "Signature failure: " + e);
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(TAG, "Unsupported encoding: " + e);
			}
		}
		
		return verifyResult;
	}
	
	/**
	 * Accepts only a top-level JSON object; arrays, strings, numbers and parse errors yield null,
	 * which verifyNonce treats as a mismatch.
	 */
	private static JSONObject safeParseJson(String jsonStr)
	{
		JSONObject jsonObject = null;
		
		try
		{
			Object jsonObj = new JSONTokener(jsonStr).nextValue();

			if (jsonObj instanceof JSONObject)
			{
				jsonObject = (JSONObject)jsonObj;
			}
			else
			{
				Log.e(TAG, "Failed to parse JSON: " + jsonStr);
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Failed to parse JSON: " + jsonStr);
		}
		
		return jsonObject;
	}
}

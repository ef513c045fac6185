// Stand-in for the oblario purchase service, another app bound with the action
// com.oblario.igp.InGamePurchaseService.BIND (not served): a Messenger service that answers each
// purchase (1) or start (5) message through its replyTo. Unpaid by default, it cancels (3); only a
// test's own call makes it approve (2, item data with the request's nonce, signed with the test's
// key) or call the request invalid (7). It keeps every message it gets, the client's confirmation (4)
// or error (6) included.
package com.oblario.igp;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class InGamePurchaseService extends Service
{
	/** Copies of the messages received, in order. */
	public final List<Message> received = new ArrayList<Message>();
	private int answer = 3;
	private PrivateKey signingKey;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message message)
		{
			received.add(Message.obtain(message));
			if (message.what == 1 || message.what == 5)
			{
				try
				{
					answer(message);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
	});

	/** The test's own call: approve requests, signing the item data with this key. */
	public void approve(PrivateKey key)
	{
		answer = 2;
		signingKey = key;
	}

	/** The test's own call: call requests invalid. */
	public void callInvalid()
	{
		answer = 7;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	private void answer(Message request) throws Exception
	{
		Bundle data = request.getData();
		Message reply = Message.obtain(null, answer);
		reply.replyTo = messenger;
		if (answer == 2)
		{
			JSONObject item = new JSONObject();
			item.put("Nonce", data.getLong("com.oblario.igp.nonce"));
			item.put("Item", data.getString("com.oblario.igp.i"));
			String itemData = item.toString();
			reply.getData().putString("com.oblario.igp.item_data", itemData);
			reply.getData().putString("com.oblario.igp..transaction_id", UUID.randomUUID().toString());
			if (data.getBoolean("com.oblario.igp.signature"))
			{
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(signingKey);
				signer.update(itemData.getBytes(StandardCharsets.US_ASCII));
				reply.getData().putString("com.oblario.igp.signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			}
		}
		request.replyTo.send(reply);
	}
}

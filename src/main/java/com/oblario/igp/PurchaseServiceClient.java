/*
 * Runs a game-side Android service that drives one in-game purchase by binding to a separate
 * purchase service and exchanging Messenger messages with it. onStartCommand or bind builds a
 * first request carrying game settings, the item name, the user ID and a random nonce. When
 * onServiceConnected runs, the service and reply Messengers are created and that request is sent.
 * Replies arrive in PurchaseMessageHandler, which verifies redemption data through
 * RedemptionRequestVerifier, calls grantItem, answers the sender, then calls a subclass callback,
 * stops the service and unbinds. The nonce is chosen once per instance and is shared by every
 * outgoing request and by the verifier.
 */
package com.oblario.igp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;

/**
 * The PurchaseServiceClient class enables game developers to take payments for in-game items.
 * 
 * It is an abstract class which you should create a subclass of in your application. You should override
 * grantItem to grant the item to the player in your game, and override onConfirmPurchase,
 * onCancelPurchase and onInvalidRequest to react to the outcome of a purchase.
 */
public abstract class PurchaseServiceClient extends Service
{
	private static final String TAG = "PurchaseServiceClient";
	
	private PurchaseServiceConnection _serviceConnection;
	private Messenger _handlerMessenger;
	private Messenger _serviceMessenger;
	private Context _context;
	
	private String _itemName;
	/**
	 * Random per-instance value sent in every request and expected back in the redemption JSON;
	 * the verifier is built with the same value, so both must come from the same construction.
	 */
	private int _nonce;
	
	private RedemptionRequestVerifier _verifier;

	/**
	 * Initializes a new instance of the PurchaseServiceClient class.
	 */
	public PurchaseServiceClient(Context context, String itemName)
	{
		_context = context;
		_serviceConnection = new PurchaseServiceConnection(_context);
		// nextInt covers the full int range, so the nonce may be negative.
		_nonce = new SecureRandom().nextInt();
		_verifier = new RedemptionRequestVerifier(_nonce);
		
		_itemName = itemName;
	}
	
	/**
	 * Android creates services through this no-argument form; context, connection and item name
	 * are filled in later by onStartCommand.
	 */
	public PurchaseServiceClient()
	{
		_nonce = new SecureRandom().nextInt();
		_verifier = new RedemptionRequestVerifier(_nonce);
	}
	
	/**
	 * Starts the item granter service configured in GameSettings for the given item.
	 */
	public static void startService(Context context, String itemName)
	{
		// Explicit intent to the class in GameSettings.ITEM_GRANTER; the item name travels as an
		// extra that onStartCommand reads back under the same key.
		Intent intent = new Intent();
		intent.setClass(context, GameSettings.ITEM_GRANTER);
		intent.putExtra("com.oblario.igp.i", itemName);
		context.startService(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Nothing binds to this service; it only binds outward to the purchase service.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start builds a fresh connection and uses the service itself as the context for
		// binding.
		_serviceConnection = new PurchaseServiceConnection(this);
		_context = this;
		_itemName = intent.getStringExtra("com.oblario.igp.i");
		// Setting message 5 as firstMessage before bind means bind keeps it instead of
		// substituting message 1; it is sent only once onServiceConnected runs.
		_serviceConnection.firstMessage = createMessage(5);
		
		Log.d(TAG, "onStartCommand, Service has started with item name " + _itemName);
		bind();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Builds a request of the given type whose Bundle carries version 1, partner, site, game,
	 * item, user ID, nonce and the signature flag. replyTo is whatever _handlerMessenger holds
	 * now, which is null before the first connection; PurchaseServiceConnection.sendMessage
	 * overwrites it before sending.
	 */
	private Message createMessage(int messageNumber)
	{
		Message message;
		
		message = Message.obtain(null, messageNumber);
		
		Bundle messageData = message.getData();
		messageData.putInt("com.oblario.igp.version", 1);
		messageData.putString("com.oblario.igp.pn", GameSettings.PARTNER_NAME);
		messageData.putString("com.oblario.igp.sn", GameSettings.SITE_NAME);
		messageData.putString("com.oblario.igp.gn", GameSettings.GAME_NAME);
		messageData.putString("com.oblario.igp.i", _itemName);
		messageData.putString("com.oblario.igp.uid", getGameUserId());
		// The int nonce is widened to long here, so a nonce of -5 is sent as -5L.
		messageData.putLong("com.oblario.igp.nonce", _nonce);
		messageData.putBoolean("com.oblario.igp.signature", GameSettings.USE_SIGNATURES);
		
		message.replyTo = _handlerMessenger;
		
		return message;
	}
	
	/**
	 * The inner message handler listens for messages coming from the service process.
	 * 
	 * If the purchase is approved the service sends a redeem message (2); the redemption data
	 * is verified and the game's implementation of grantItem is invoked. Whatever its result
	 * the onConfirmPurchase method will then be called and the service process stopped.
	 * 
	 * If the purchase is cancelled (3) or the request is invalid (7), onCancelPurchase or
	 * onInvalidRequest is called and the service process stopped. Other messages are only logged.
	 */
	private class PurchaseMessageHandler extends Handler
	{
		private Context _context;
		
		public PurchaseMessageHandler(Context context)
		{
			_context = context;
		}
		
		@Override
		public void handleMessage(Message message)
		{
			Log.e(TAG, "Received message from purchase service: " + message.what);
			
			switch (message.what)
			{
			// confirmPurchase already stops and unbinds; since unbind nulls the connection field,
			// the second unbind here finds it null and does nothing.
			case 2:
				confirmPurchase(message);
				PurchaseServiceClient.this.onConfirmPurchase();
				stopSelf();
				PurchaseServiceClient.this.unbind();
				break;
			case 3:
				Log.e(TAG, "Purchase cancelled - shutting down game service");
				PurchaseServiceClient.this.onCancelPurchase();
				stopSelf();
				PurchaseServiceClient.this.unbind();
				break;
			case 7:
				Log.e(TAG, "Received invalid request message from purchase service!");
				PurchaseServiceClient.this.onInvalidRequest();
				stopSelf();
				PurchaseServiceClient.this.unbind();
				break;
			// Other codes leave the service running and bound.
			default:
				Log.e(TAG, "Unexpected message from purchase service: " + message.what);
				break;
			}
		}
		
		/**
		 * With signatures off, signatureOK starts true and grantItem is called directly; otherwise
		 * the nonce must match first, then the signature, and only then is grantItem called. The
		 * outcome is reported to the incoming message's replyTo as message 4 on success or 6 with
		 * error text.
		 */
		private void confirmPurchase(Message message)
		{
			Bundle messageData = message.getData();
			
			String redemptionData = messageData.getString("com.oblario.igp.item_data");
			String signature = messageData.getString("com.oblario.igp.signature");
			boolean signatureOK = false;
			boolean nonceOK = false;
			boolean grantedItem = false;
			String getItemError = null;
			String transactionId = messageData.getString("com.oblario.igp..transaction_id");
			
			Log.d(TAG, "Confirm purchase, transaction ID: " + transactionId);
			
			if (!GameSettings.USE_SIGNATURES)
			{
				signatureOK = true;
			}
			
			if (!signatureOK)
			{
				nonceOK = _verifier.verifyNonce(redemptionData);
				
				if (nonceOK)
				{
					signatureOK = _verifier.verifySignature(redemptionData, signature);
					if (signatureOK)
					{
						Log.d(TAG, "Signature valid");
						
						// Yay! We can grant the item.
						getItemError = grantItem(_context, redemptionData);
						// grantItem signals success by returning null; any non-null string is both
						// the failure flag and the text sent back.
						grantedItem = getItemError == null;
					}
					else
					{
						Log.e(TAG, "Signature invalid!");
					}
				}
				else
				{
					Log.e(TAG, "Nonce invalid!");
				}
			}
			else
			{
				getItemError = grantItem(_context, redemptionData);
				grantedItem = getItemError == null;
			}
			
			// Example: nonce and signature pass but grantItem returns "Inventory full", so
			// signatureOK is true and grantedItem false, and the third branch sends message 6 with
			// that text. A nonce mismatch leaves signatureOK false and sends "Purchase failed".
			if (signatureOK && grantedItem)
			{
				Log.d(TAG, "Sending redemption confirmation to games app");
				sendConfirmationMessage(message);
			}
			else if (!signatureOK)
			{
				Log.e(TAG, "Signature wasn't valid! Sending error message to games app");
				sendErrorMessage(message, "Purchase failed");
			}
			else if (!grantedItem)
			{
				Log.d(TAG, "Item grant failed! Sending error message to games app");
				sendErrorMessage(message, getItemError);
			}
			
			stopSelf();
			unbind();
		}
		
		private void sendConfirmationMessage(Message originalMessage)
		{
			sendMessageToGamesApp(originalMessage, 4, null);
		}
		
		private void sendErrorMessage(Message originalMessage, String error)
		{
			sendMessageToGamesApp(originalMessage, 6, error);
		}
		
		/**
		 * Replies go to the Messenger the purchase service put in its message, not to
		 * _serviceMessenger; with no replyTo nothing is sent. A confirmation carries no Bundle,
		 * while error text goes under the error_text key.
		 */
		private void sendMessageToGamesApp(Message originalMessage, int messageId, String messageText)
		{
			if (originalMessage.replyTo != null)
			{
				Log.d(TAG, "Sending item redemption confirmation message");
				
				Message message = Message.obtain(null, messageId);
		    	
				if (messageText != null)
				{
					Bundle messageData = new Bundle();
					messageData.putString("com.oblario.igp.error_text", messageText);
					message.setData(messageData);
				}
				
		    	try
		    	{
		    		originalMessage.replyTo.send(message);
				}
		    	catch (RemoteException e)
		    	{
					Log.e(TAG, "Failed to send item redemption confirmation message: " + e.getMessage());
				}
			}
		    else
		    {
		    	Log.e(TAG, "No replyTo, so we can't send the message back to the purchase activity");
		    }
		}
	}
	
	/**
	 * Links binding callbacks to messaging: it holds the request to send on connect and the bound
	 * flag read by isBound.
	 */
	private class PurchaseServiceConnection implements ServiceConnection
	{
		private Context _context;
		public Message firstMessage;
		public boolean boundToService;
		
		public PurchaseServiceConnection(Context context)
		{
			_context = context;
		}
		
		public void sendMessage(Message message)
		{
			// The bound flag is set on the first send, not when bindService returns, so isBound
			// stays false until the connection completes.
			boundToService = true;
			// Overwrites replyTo because requests built before connecting were created while
			// _handlerMessenger was still null.
			message.replyTo = _handlerMessenger;
			try
			{
				_serviceMessenger.send(message);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Failed to send message", e);
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
		{
			Log.d(TAG, "Connected!");
			
			_serviceMessenger = new Messenger(serviceBinder);
			// The reply Messenger is created before sending so the first request can carry it as
			// replyTo.
			_handlerMessenger = new Messenger(new PurchaseMessageHandler(_context));
			
			sendMessage(firstMessage);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			Log.d(TAG, "Disconnected!");
			
			// Clearing the flag while keeping _serviceConnection makes isBound false, so a later
			// bind calls bindService again with the same connection and its stored first message.
			_serviceMessenger = null;
			boundToService = false;
		}
	}
	
	/**
	 * Return the user ID for the current user.
	 */
	public abstract String getGameUserId();
	
	/**
	 * Developers should override this method to grant an item to the user once a purchase has been
	 * authorised.
	 * 
	 * @return null if item was granted successfully or a localized error message if it wasn't
	 */
	public abstract String grantItem(Context context, String itemData);
	
	/**
	 * Override this if you want to be notified that the purchase flow has terminated with confirmation.
	 */
	public abstract void onConfirmPurchase();
	
	/**
	 * Override this if you want to be notified that the purchase flow has terminated with cancellation.
	 */
	public abstract void onCancelPurchase();
	
	/**
	 * Override this if you want to be notified that the purchase flow has failed due to an invalid request.
	 */
	public abstract void onInvalidRequest();
	
	/**
	 * Requests the client to bind to the purchase service. This method is called by onStartCommand.
	 * If the client is already bound, a new prepare message is sent to the service instead.
	 * 
	 * @return true only if the service could be bound to or the message could be sent.
	 */
	public boolean bind()
	{
		// When not bound, it fills a missing context, connection and first message (type 1 by
		// default), then starts and binds the purchase service by its action name; the message
		// itself goes out later from onServiceConnected. When bound, a type-1 request is sent at
		// once and success reflects only that send.
		boolean success = false;
		
		if (!isBound())
		{
			Log.d(TAG, "bind() called and client is not currently bound to service");
			
			if (_context == null)
			{
				_context = getApplicationContext();
			}
			
			if (_serviceConnection == null)
			{
				_serviceConnection = new PurchaseServiceConnection(_context);
			}
			
			if (_serviceConnection.firstMessage == null)
			{
				_serviceConnection.firstMessage = createMessage(1);
			}
			
			Intent intent = new Intent("com.oblario.igp.InGamePurchaseService.BIND");
			// The purchase service is both started and bound, so under Android's service rules
			// unbinding alone does not stop it.
			_context.startService(intent);
			success = _context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
			
			if (!success)
			{
				Log.e(TAG, "Failed to bind to service");
				// unbind also nulls the connection, so the next bind builds a fresh one.
				unbind();
			}
		}
		else
		{
			Log.d(TAG, "bind() called and client is already bound to service");
			
			Message message = createMessage(1);
			
			try
			{
				_serviceMessenger.send(message);
				success = true;
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "We were bound, but the process died as we called it");
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Unbinds the client from the purchase service.
	 */
	public void unbind()
	{
		if (_serviceConnection != null)
		{
			// _context is set by the first constructor, onStartCommand or bind, and must be
			// non-null before this call.
			_context.unbindService(_serviceConnection);
			_serviceConnection.boundToService = false;
			_serviceConnection = null;
		}
	}
	
	/**
	 * Returns true if this class has been bound.
	 */
	public boolean isBound()
	{
		// True only after a request has been sent through the current connection and before
		// disconnect or unbind.
		return (_serviceConnection != null && _serviceConnection.boundToService);
	}
}

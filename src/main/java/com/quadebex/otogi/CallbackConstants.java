/*
 * Shared names for the Unity callback methods and JSON payload keys used by the store and utility
 * classes, plus client-type codes for push tokens.
 */
package com.quadebex.otogi;

/**
 * <p/>
 * Constants used for interacting with Unity GameObject
 */
public interface CallbackConstants {

    String ON_TOKEN_UPDATED = "OnTokenUpdated";
    String ON_ITEM_INFO_FETCH_COMPLETED = "OnItemInfoFetchCompleted";
    String ON_PURCHASE_INITIATED = "OnPurchaseInitiated";
    String ON_PURCHASE_SUCCESS = "OnPurchaseSuccess";
    String ON_PURCHASE_CANCELLED = "OnPurchaseCancelled";
    String ON_PURCHASE_ERROR = "OnPurchaseError";
    String ON_PURCHASE_RESTORE_INITIATED = "OnPurchaseRestoreInitiated";
    String ON_PURCHASE_RESTORE_COMPLETED = "OnPurchaseRestoreCompleted";
    String ON_PURCHASE_RESTORE_ERROR = "OnPurchaseRestoreError";
    String ON_MESSAGE_RECEIEVED = "OnMessageReceieved";


    String USER_ID = "userId";
    String REQUEST_ID = "requestId";
    String PURCHASE_TOKEN = "purchaseToken";
    String STORE_FRONT_TYPE = "storeFrontType";
    String NOTIFICATION_ID = "notificationId";
    String DATE = "date";
    String CLIENT_TYPE = "clientType";
    String PN_TOKEN = "token";
    String ITEM_SKU = "itemSku";
    String ITEM_SKUS = "itemSkus";
    String ERROR_CODE = "errorCode";
    String ERROR_MESSAGE = "errorMessage";
    String TRANSACTION_ID = "transactionId";
    String SIGNED_DATA = "signedData";
    String SIGNATURE = "signature";
    String STORE_FRONT_LIB_VERSION  = "storeFrontLibVersion";
    /**
     * A value rather than a key: sendUnityMessage sends it under STORE_FRONT_LIB_VERSION in every
     * store message.
     */
    String NATIVE_LIB_VERSION  = "2.9.1";
    /**
     * Sent as clientType with a push token; getPnToken always uses the Android code.
     */
    int CLIENT_TYPE_ANDROID = 1;
    int CLIENT_TYPE_HUAWEI = 2;
    String VARIANT_CODE = "variantCode";
    String ADDITIONAL_PROPERTIES = "additionalProperties";
}

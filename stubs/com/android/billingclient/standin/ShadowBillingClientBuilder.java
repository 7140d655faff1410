/*
 * Hands back a StandInBillingClient holding the builder's listener, without the library's check
 * that enablePendingPurchases was called.
 */
package com.android.billingclient.standin;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

/**
 * Part of the Play billing stand-in: makes BillingClient.newBuilder(context)...build() hand out a
 * StandInBillingClient, joined to every Robolectric run by robolectric.properties.
 */
@Implements(className = "com.android.billingclient.api.BillingClient$Builder", isInAndroidSdk = false)
public class ShadowBillingClientBuilder {

    @RealObject
    private Object builder;

    @Implementation
    public BillingClient build() throws IllegalAccessException {
        for (Field field : builder.getClass().getDeclaredFields()) {
            if (field.getType() == PurchasesUpdatedListener.class) {
                field.setAccessible(true);
                return new StandInBillingClient((PurchasesUpdatedListener) field.get(builder));
            }
        }
        throw new IllegalStateException("setListener was not called");
    }
}

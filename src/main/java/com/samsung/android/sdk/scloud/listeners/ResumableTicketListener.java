/*
 * Hands an interrupted upload's ResumableTicket to the app for a later resume.
 */
package com.samsung.android.sdk.scloud.listeners;

import com.samsung.android.sdk.scloud.decorator.ResumableTicket;

public interface ResumableTicketListener {

    void onResponse(ResumableTicket resumableTicket);
}

/*
 * Marker interface that adds no methods to EaseMob's EMEventListener.
 */
package com.mb.patient.messege;

import com.easemob.EMEventListener;

public interface NewMessageEventListener extends EMEventListener {}

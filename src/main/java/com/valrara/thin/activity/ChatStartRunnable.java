/*
 * Starts a private chat with the customer, passing its name, user id and head URL, using the host
 * listener's activity.
 */
package com.valrara.thin.activity;

import com.valrara.thin.model.Customer;

class ChatStartRunnable implements Runnable {
	final Customer customer;
	final SendLogClickListener host;

	ChatStartRunnable(SendLogClickListener host, Customer customer) {
		this.host = host;
		this.customer = customer;
	}

	@Override
	public void run() {
		ChatActivity.startPrivateChat(this.host.activity,
						this.customer.name, this.customer.userId,
						this.customer.headUrl);
	}
}

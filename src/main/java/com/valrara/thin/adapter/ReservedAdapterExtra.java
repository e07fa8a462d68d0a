/*
 * Declares an empty package-private class without any members.
 */
package com.valrara.thin.adapter;

class ReservedAdapterExtra{

}

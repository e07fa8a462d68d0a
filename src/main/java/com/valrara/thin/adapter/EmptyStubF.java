/*
 * Declares an empty package-private class with no members.
 */
package com.valrara.thin.adapter;

class EmptyStubF {}

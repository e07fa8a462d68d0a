package com.valrara.thin.adapter;

/**
 * Empty package-private class with no members or behaviour.
 */
class PlaceholderC {
}

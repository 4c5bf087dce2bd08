package com.telsaria.jtrw.impl;

/**
 * The host's privacy settings, handed to the SDK through setPrivacyConfig.
 */
public class MzqPrivacyConfig {
}

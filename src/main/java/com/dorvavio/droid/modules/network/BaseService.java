package com.dorvavio.droid.modules.network;

/**
 * Base class for services.
 */
public class BaseService
{
}

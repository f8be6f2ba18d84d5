package com.wn.retail.jpos113.posprinter;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.images.RasterImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jpos.JposException;

/**
 * Class that controls the order of NV-RAM, RAM and DS bitmap storage operations.
 * The order is read from the configuration value 'bitmapStorageStrategy' (comma separated list of storage kinds);
 * unknown kinds are ignored. Without configuration only DS is used.
 */
public abstract class BitmapStorageStrategy implements OSServiceConfigurable {
    private final WNLogger log;

    /**
     * The constant names are the exact values accepted in the configuration list.
     */
    public enum BitmapStorageKind {
        NVRAM,
        RAM,
        DS
    }

    /**
     * Volatile and replaced as a whole, never mutated, so readers see either the old or the new
     * unmodifiable list.
     */
    private volatile List<BitmapStorageKind> order;

    public BitmapStorageStrategy(String serviceClassName) {
        log = WNLoggerFactory.getLogger(serviceClassName, BitmapStorageStrategy.class.getName());
        ArrayList<BitmapStorageKind> defaultOrder = new ArrayList<BitmapStorageKind>(1);
        defaultOrder.add(BitmapStorageKind.DS);
        order = Collections.unmodifiableList(defaultOrder);
    }

    /** {@inheritDoc} */
    @Override
    public final void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
        // A missing value means DS only. Entries are matched against the enum names exactly, with
        // no trimming or case folding, so " RAM" is logged as unknown.
        String[] configuredList = deviceConfiguration.getOptionalValue("bitmapStorageStrategy", BitmapStorageKind.DS.toString()).split(",");
        ArrayList<BitmapStorageKind> configuredOrder = new ArrayList<BitmapStorageKind>(BitmapStorageKind.values().length);
        for (String configuredBitmapStorageKindValue : configuredList) {
            try {
                configuredOrder.add(BitmapStorageKind.valueOf(configuredBitmapStorageKindValue));
            } catch (IllegalArgumentException e) {
                log.warn("bitmapStorage kind '%s' is unknown - it will be ignored", configuredBitmapStorageKindValue);
            }
        }
        // If every entry is unknown, the order is empty and applyStrategyOn does nothing. Repeated
        // kinds are kept and applied again.
        order = Collections.unmodifiableList(configuredOrder);
    }

    /**
     * @return order of bitmap storage operations
     */
    public final List<BitmapStorageKind> orderedStorageKinds() {
        return order;
    }

    /**
     * Applies the configured strategy to the given image
     * @param imageNumber
     * @param rasterImage
     * @param alignment
     */
    public void applyStrategyOn(int imageNumber, RasterImage rasterImage, int alignment) {
        List<BitmapStorageKind> fixedOrder = order; // operate on a snapshot of the current order
        for (BitmapStorageKind bitmapStorageKind : fixedOrder) {
            applyStrategyFor(bitmapStorageKind, imageNumber, rasterImage, alignment);
        }
    }

    /**
     * Execute the corresponding bitmap storage operations for the given storage kind
     * @param bitmapStorageKind
     * @param imageNumber
     * @param rasterImage
     * @param alignment
     */
    public abstract void applyStrategyFor(BitmapStorageKind bitmapStorageKind, int imageNumber, RasterImage rasterImage, int alignment);
}

package net.tordavan.map;

public final class R {
}

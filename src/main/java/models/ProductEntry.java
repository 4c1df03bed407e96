package models;

/** An entry of a product's detail list. Values are kept as the text the server sends. */
public class ProductEntry {
}

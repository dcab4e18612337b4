package app.json;

/**
 * The response a ParseHelper maps to values; nothing in the tree reads its members.
 */
public class JsonResponse {
}

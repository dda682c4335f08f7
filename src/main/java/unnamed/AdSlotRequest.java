package unnamed;

/**
 * One request for a native ad; an AdError names the request it answers.
 */
public class AdSlotRequest {
}

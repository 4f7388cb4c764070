/* Stand-in for the AI SDK's deep retouch library libAIDeepRetouch (us.renbenix.aisdk.DeepRetouchManager): see ai_manager.h. */
#define MANAGER(name) Java_us_renbenix_aisdk_DeepRetouchManager_##name
#include "ai_manager.h"

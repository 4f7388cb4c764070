/* Stand-in for the MSA OAID SDK's native library libmsaoaidsec: OaidHelper only loads it. */
